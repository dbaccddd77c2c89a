/*
 * Renders PDFs to images with the pdf2image Converter and checks pixel sizes, resolutions, bands
 * and file sizes. A Profile bundles image options (format, compression, colour space) with an
 * image section mapping that turns a page into a pixel size. convertDocument writes every page
 * into one multi-page image, and convertPage writes one page chosen by a zero-based index. Output
 * goes to a MemoryStream, and its bytes are reopened with this library or with ImageIO.
 */
package com.obbetra.pdf2image;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.Pdfs;
import com.obbetra.geometry.integer.Size;
import com.obbetra.geometry.units.Resolution;
import com.obbetra.image.MultiPageDocument;
import com.obbetra.image.Page;
import com.obbetra.image.SinglePageDocument;
import com.obbetra.pdf.Document;
import com.obbetra.pdf2image.profiles.Archive;
import com.obbetra.pdf2image.profiles.Fax;
import com.obbetra.pdf2image.profiles.Profile;
import com.obbetra.pdf2image.profiles.Viewing;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayInputStream;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import org.junit.jupiter.api.Test;

class ConverterTest {

    static Document pdf(int pages) throws Exception {
        return Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(pages))));
    }

    /**
     * Compares a rendered page's pixel size, and its horizontal and vertical resolution in dpi,
     * with the expected numbers.
     */
    static void assertPage(Page page, int width, int height, double xDpi, double yDpi) throws Exception {
        assertEquals(width, page.getSize().getWidth());
        assertEquals(height, page.getSize().getHeight());
        assertEquals(new Resolution(xDpi, yDpi), page.getResolution());
    }

    /** Renders a one-page document with the profile; returns the image file's bytes. */
    static byte[] render(Profile profile) throws Exception {
        MemoryStream out = new MemoryStream();
        // The image document closes before the bytes are returned, and a single page must give a
        // SinglePageDocument.
        try (Document pdf = pdf(1); com.obbetra.image.Document image = new Converter().convertPage(pdf, out, profile, 0)) {
            assertTrue(image instanceof SinglePageDocument);
        }
        return out.toByteArray();
    }

    @Test
    void rendersATwoPagePdfToATwoPageTiff() throws Exception {
        Viewing profile = new Viewing();
        profile.setImageOptions(new TiffLzwImageOptions());
        ((RenderPageAtResolution) profile.getImageSectionMapping()).setResolution(new Resolution(100, 50));
        MemoryStream out = new MemoryStream();
        try (Document pdf = pdf(2); MultiPageDocument image = new Converter().convertDocument(pdf, out, profile)) {
            assertEquals(2, image.getPages().size());
            // Each axis scales by its own dpi: 827 pixels at 100 dpi is 8.27 inches wide, and 585
            // pixels at 50 dpi is about 11.7 inches high.
            assertPage(image.getPages().get(1), 827, 585, 100, 50);
        }
        try (com.obbetra.image.Document image = com.obbetra.image.Document.open(Pdfs.stream(out.toByteArray()))) {
            assertTrue(image instanceof MultiPageDocument);
        }
    }

    @Test
    void faxIsBitonalAtTheFaxWidth() throws Exception {
        Fax fax = new Fax();
        // The first pass uses the Fax defaults. The second pass changes compression and vertical
        // resolution on the same options object, and those changes stay set.
        for (boolean high : new boolean[] { false, true }) {
            if (high) {
                fax.getImageOptions().setCompression(TiffBitonalCompressionType.G4);
                fax.getImageOptions().setVerticalResolution(FaxVerticalResolution.HIGH);
            }
            byte[] tiff = render(fax);
            try (com.obbetra.image.Document image = com.obbetra.image.Document.open(Pdfs.stream(tiff))) {
                // The width is always 1728 pixels at 204 dpi. Doubling the vertical resolution
                // from 98 to 196 doubles the height from 1146 to 2292, which is about 11.7 inches
                // either way.
                assertPage(((SinglePageDocument) image).getPage(), 1728, high ? 2292 : 1146, 204, high ? 196 : 98);
            }
            // One bit per pixel shows that the output is bitonal.
            assertEquals(1, ImageIO.read(new ByteArrayInputStream(tiff)).getColorModel().getPixelSize());
        }
    }

    @Test
    void pngAtAMaximumSizeKeepsTheAspectRatio() throws Exception {
        Viewing profile = new Viewing();
        // The mapping fits the page inside 300 by 300 and keeps its proportions. The taller side
        // takes 300, and the width becomes 212 because 300 × 8.27 / 11.69 ≈ 212.
        profile.setImageSectionMapping(new RenderPageToMaxImageSize(new Size(300, 300)));
        MemoryStream out = new MemoryStream();
        try (Document pdf = pdf(2); com.obbetra.image.Document image = new Converter().convertPage(pdf, out, profile, 1)) {
            assertEquals(212, ((SinglePageDocument) image).getPage().getSize().getWidth());
            assertEquals(300, ((SinglePageDocument) image).getPage().getSize().getHeight());
            // With this profile, convertDocument refuses the two-page document with
            // IllegalArgumentException. Page index 2 is refused too, because indices start at 0
            // and index 1 is already the last page.
            assertThrows(IllegalArgumentException.class, () -> new Converter().convertDocument(pdf, new MemoryStream(), profile));
            assertThrows(IllegalArgumentException.class, () -> new Converter().convertPage(pdf, new MemoryStream(), profile, 2));
        }
        // ImageIO reads the same width from the bytes, so the size the document reports matches
        // the file.
        assertEquals(212, ImageIO.read(new ByteArrayInputStream(out.toByteArray())).getWidth());
    }

    @Test
    void jpegQualityChangesTheOutput() throws Exception {
        Viewing profile = new Viewing();
        JpegImageOptions jpeg = new JpegImageOptions();
        profile.setImageOptions(jpeg);
        profile.setImageSectionMapping(new RenderPageToMaxImageSize(new Size(300, 300)));
        // The same options object is changed between the two renders, and at quality 95 the file
        // must be more than half again as large as at 10.
        jpeg.setJpegQuality(10);
        int low = render(profile).length;
        jpeg.setJpegQuality(95);
        assertTrue(render(profile).length > low * 3 / 2);
    }

    @Test
    void cmykPagesHaveFourSamples() throws Exception {
        Viewing profile = new Viewing();
        TiffFlateImageOptions tiff = new TiffFlateImageOptions();
        tiff.setColorSpace(ColorSpace.CMYK);
        profile.setImageOptions(tiff);
        // ImageIO.read opens the CMYK TIFF directly, and its raster has four bands.
        assertEquals(4, ImageIO.read(new ByteArrayInputStream(render(profile))).getRaster().getNumBands());
        JpegImageOptions jpeg = new JpegImageOptions();
        jpeg.setColorSpace(JpegColorSpace.CMYK);
        profile.setImageOptions(jpeg);
        // The JPEG is read with readRaster, which returns the decoded samples without building an
        // RGB image, so the four CMYK bands can be counted.
        ImageReader reader = ImageIO.getImageReadersByFormatName("jpeg").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(render(profile))));
        assertEquals(4, reader.readRaster(0, null).getNumBands());
    }

    @Test
    void valuesTheOptionsCannotTakeAreRefused() {
        // Quality 101 is above the accepted range, the TIFF JPEG options refuse CMYK, the Archive
        // profile refuses PNG options, and a zero resolution is refused.
        assertThrows(IllegalArgumentException.class, () -> new JpegImageOptions().setJpegQuality(101));
        assertThrows(IllegalArgumentException.class, () -> new TiffJpegImageOptions().setColorSpace(JpegColorSpace.CMYK));
        assertThrows(IllegalArgumentException.class, () -> new Archive().setImageOptions(new PngImageOptions()));
        assertThrows(IllegalArgumentException.class, () -> new RenderPageAtResolution(new Resolution(0)));
    }
}
