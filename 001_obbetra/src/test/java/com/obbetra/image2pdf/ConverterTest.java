/*
 * Converts images to PDF with the project's Converter under different profiles, then reads the
 * result back with PDFBox. It checks page sizes, where each image is placed, and the PDF/A claim,
 * language and alternate text that the archive profile writes. convert runs one conversion and
 * hands the bytes to placements. placements reads each page's first cm operator to get the image's
 * offset and size, and assertPlaced compares those numbers.
 */
package com.obbetra.image2pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.StringList;
import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;
import com.obbetra.image.Images;
import com.obbetra.image2pdf.profiles.Archive;
import com.obbetra.image2pdf.profiles.Default;
import com.obbetra.image2pdf.profiles.Profile;
import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.sys.MemoryStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.junit.jupiter.api.Test;

class ConverterTest {

    /** Converts an image file; returns the written PDF's pages as {width, height, x, y, w, h} of page and image. */
    static List<float[]> convert(byte[] image, Profile profile) throws Exception {
        // Both documents are closed by the try before the caller uses the returned placements.
        MemoryStream out = new MemoryStream();
        try (com.obbetra.image.Document input = Images.open(image);
                Document pdf = new Converter().convert(input, out, profile)) {
            // The page count the converter reports must match the pages PDFBox finds in the
            // written bytes.
            assertEquals(pdf.getPageCount(), placements(out.toByteArray()).size());
            return placements(out.toByteArray());
        }
    }

    static List<float[]> placements(byte[] pdf) throws Exception {
        List<float[]> pages = new ArrayList<>();
        try (PDDocument document = Loader.loadPDF(pdf)) {
            for (PDPage page : document.getPages()) {
                List<Object> tokens = new PDFStreamParser(page).parse();
                // Only the first cm operator is used; its six operands a b c d e f come just
                // before it in the token list. Without one, indexOf gives -1 and the index below
                // is out of range.
                int cm = tokens.indexOf(org.apache.pdfbox.contentstream.operator.Operator.getOperator("cm"));
                float[] placement = { page.getMediaBox().getWidth(), page.getMediaBox().getHeight(), 0, 0, 0, 0 };
                for (int i = 0; i < 4; i++)
                    placement[2 + i] = ((COSNumber) tokens.get(cm - 6 + new int[] { 4, 5, 0, 3 }[i])).floatValue();
                pages.add(placement);
            }
        }
        return pages;
    }

    /**
     * expected may be shorter than the placement, so only the leading values are checked, each to
     * within 0.01.
     */
    static void assertPlaced(float[] placement, double... expected) {
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], placement[i], 0.01, "value " + i);
    }

    @Test
    void convertsTwoImagesToAPdfOfTwoPages() throws Exception {
        // 300 by 150 pixels at 150 DPI are 144 by 72 points; 100 by 200 pixels at 72 DPI stay 100
        // by 200.
        byte[] tiff = Images.tiff(new BufferedImage[] { Images.image(300, 150), Images.image(100, 200) }, 150, 72);
        List<float[]> pages = convert(tiff, new Default());
        assertEquals(2, pages.size());
        // The default profile makes each page the size of its image and places the image at the
        // origin.
        assertPlaced(pages.get(0), 144, 72, 0, 0, 144, 72);
        assertPlaced(pages.get(1), 100, 200, 0, 0, 100, 200);
    }

    @Test
    void mappingsSetThePageSizeAndMargin() throws Exception {
        byte[] large = Images.file("png", Images.image(1000, 500));
        byte[] small = Images.file("png", Images.image(100, 50));
        Default profile = new Default();
        assertTrue(profile.getImageOptions().getMapping() instanceof Auto);
        Auto auto = (Auto) profile.getImageOptions().getMapping();
        auto.setMaxPageSize(new Size(500, 400));
        // Margin order is left, bottom, right, top.
        auto.setDefaultPageMargin(new Margin(10, 20, 30, 40));
        assertEquals(new Size(500, 400), auto.getMaxPageSize());
        // The PNG has no resolution and a pixel counts as a point. The 1000 wide image gets
        // 500-10-30 = 460 points, a scale of 0.46 and a height of 230, so the page shrinks to
        // 230+20+40 = 290 high.
        assertPlaced(convert(large, profile).get(0), 500, 290, 10, 20, 460, 230);
        // The small image fits, so it keeps its size and the page is the image plus margins:
        // 100+10+30 by 50+20+40.
        assertPlaced(convert(small, profile).get(0), 140, 110, 10, 20, 100, 50);

        ShrinkToPage page = new ShrinkToPage();
        page.setPageSize(new Size(400, 300));
        page.setPageMargin(new Margin(0, 0, 0, 100));
        profile.getImageOptions().setMapping(page);
        // The top margin of 100 leaves 400 by 200, so the large image is scaled by 0.4 to fill
        // that area exactly.
        assertPlaced(convert(large, profile).get(0), 400, 300, 0, 0, 400, 200);
        // The small image is not enlarged but centred in the 400 by 200 area: (400-100)/2 = 150
        // and (200-50)/2 = 75.
        assertPlaced(convert(small, profile).get(0), 400, 300, 150, 75, 100, 50);

        ShrinkToPortrait portrait = new ShrinkToPortrait();
        portrait.setPageSize(new Size(400, 200));
        profile.getImageOptions().setMapping(portrait);
        assertTrue(profile.getImageOptions().getMapping() instanceof ShrinkToPortrait);
        // The 400 by 200 size is turned to a 200 by 400 portrait page; the image scales by 0.2 to
        // 200 by 100 and is centred vertically at (400-100)/2 = 150.
        assertPlaced(convert(large, profile).get(0), 200, 400, 0, 150, 200, 100);

        portrait.setPageMargin(new Margin(100, 0, 100, 0));
        // Left and right margins of 100 on a 200 wide portrait page leave no width for the image.
        assertThrows(IllegalArgumentException.class, () -> convert(small, profile));
        assertThrows(IllegalArgumentException.class, () -> page.setPageMargin(new Margin(-1, 0, 0, 0)));
        assertThrows(IllegalArgumentException.class, () -> auto.setMaxPageSize(new Size(0, 100)));
    }

    @Test
    void archiveClaimsItsConformanceWithAlternateText() throws Exception {
        Archive archive = new Archive();
        // The archive profile's default conformance equals the one built from this code.
        assertEquals(new Conformance(0x1701), archive.getConformance());
        archive.setConformance(Conformance.parse("PDF/A-2a"));
        archive.setLanguage("en-GB");
        byte[] tiff = Images.tiff(new BufferedImage[] { Images.image(30, 20), Images.image(20, 30) }, 0, 0);
        archive.getAlternateText().add("first");
        // One alternate text for a two-page input is refused when converting.
        assertThrows(IllegalArgumentException.class, () -> convert(tiff, archive));
        StringList texts = new StringList();
        texts.addAll(List.of("a red house", "a blue car"));
        archive.setAlternateText(texts);
        assertEquals(List.of("a red house", "a blue car"), archive.getAlternateText());

        MemoryStream out = new MemoryStream();
        try (com.obbetra.image.Document image = Images.open(tiff);
                Document pdf = new Converter().convert(image, out, archive)) {
            assertEquals(Conformance.parse("PDF/A-2a"), pdf.getConformance());
        }
        try (PDDocument pdf = Loader.loadPDF(out.toByteArray())) {
            assertEquals("en-GB", pdf.getDocumentCatalog().getLanguage());
            assertEquals(1, pdf.getDocumentCatalog().getOutputIntents().size());
            PDStructureElement document = (PDStructureElement) pdf.getDocumentCatalog().getStructureTreeRoot().getKids().get(0);
            // The structure root's first kid is the document element, and its second kid is the
            // figure for page two, which carries the second text.
            PDStructureElement figure = (PDStructureElement) document.getKids().get(1);
            assertEquals("Figure", figure.getStructureType());
            assertEquals("a blue car", figure.getAlternateDescription());
        }
    }

    @Test
    void profilesRefuseConformanceTheyCannotMake() {
        // Each profile accepts only the conformance it can produce: the default profile refuses
        // PDF/A, and the archive profile refuses plain PDF.
        assertThrows(IllegalArgumentException.class, () -> new Default().setConformance(Conformance.parse("PDF/A-2b")));
        assertThrows(IllegalArgumentException.class, () -> new Archive().setConformance(Conformance.parse("PDF 1.7")));
    }
}
