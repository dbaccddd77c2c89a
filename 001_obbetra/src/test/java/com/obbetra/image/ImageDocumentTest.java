/*
 * Opens generated image files as documents and checks what the page model reports. For a two-page
 * TIFF it checks page count, pixel size and resolution. Single-image formats written without a
 * resolution must report none. Data that is not an image, or that is cut short, must raise the
 * matching exceptions.
 */
package com.obbetra.image;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.UnknownFormatException;
import com.obbetra.geometry.integer.Size;
import com.obbetra.geometry.units.Resolution;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class ImageDocumentTest {

    @Test
    void opensATwoPageTiff() throws Exception {
        // Page one is written at 300 DPI and page two at 150 DPI.
        byte[] tiff = Images.tiff(new BufferedImage[] { Images.image(300, 150), Images.image(40, 60) }, 300, 150);
        try (Document document = Images.open(tiff)) {
            PageList pages = ((MultiPageDocument) document).getPages();
            assertEquals(2, pages.size());
            assertEquals(300, pages.get(0).getSize().getWidth());
            assertEquals(150, pages.get(0).getSize().getHeight());
            assertEquals(new Resolution(300), pages.get(0).getResolution());
            assertEquals(60, pages.get(1).getSize().getHeight());
            assertEquals(new Resolution(150), pages.get(1).getResolution());
            assertEquals(pages.get(1), pages.get(1));
            // The page list is read-only, and an index past the end throws
            // IllegalArgumentException rather than an index exception.
            assertThrows(UnsupportedOperationException.class, () -> pages.add(0, pages.get(0)));
            assertThrows(IllegalArgumentException.class, () -> pages.get(2));
            // After this explicit close, pages throw on access; the try then closes the document a
            // second time, which must not fail.
            document.close();
            assertThrows(IllegalStateException.class, () -> pages.get(0).getSize());
        }
    }

    @Test
    void singleImagesOfEachFormatWithoutResolution() throws Exception {
        for (String format : new String[] { "png", "jpeg", "bmp", "gif" }) {
            try (Document document = Images.open(Images.file(format, Images.image(30, 20)))) {
                Page page = ((SinglePageDocument) document).getPage();
                Size size = page.getSize();
                assertEquals(30, size.getWidth(), format);
                assertEquals(20, size.getHeight(), format);
                assertNull(page.getResolution(), format);
            }
        }
    }

    @Test
    void dataThatIsNoImageOrIsCutShort() throws Exception {
        assertThrows(UnknownFormatException.class, () -> Images.open("no image here".getBytes()));
        for (String format : new String[] { "png", "jpeg" }) {
            byte[] image = Images.file(format, Images.image(200, 200));
            // Only the first half of the file is kept, so the format is still recognised but its
            // data ends early.
            assertThrows(CorruptException.class, () -> Images.open(Arrays.copyOf(image, image.length / 2)), format);
        }
    }
}
