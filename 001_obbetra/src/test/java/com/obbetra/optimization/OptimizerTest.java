/*
 * Builds PDFs with PDFBox, runs them through the project's Optimizer with each profile, and reads
 * the output back with PDFBox to see what changed. The checks cover image downsampling and
 * recompression, removal of catalog and page entries, copying or flattening of forms, annotations
 * and links, font merging, encryption, and the file format kept for a PDF/A-1 claim. optimize is
 * the shared path: it opens the bytes, optimizes them into a memory stream, checks the page count
 * is unchanged and returns the written bytes. withParts and withForm build the inputs that the
 * removal and flattening tests act on.
 */
package com.obbetra.optimization;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.PasswordException;
import com.obbetra.Pdfs;
import com.obbetra.optimization.profiles.Archive;
import com.obbetra.optimization.profiles.MinimalFileSize;
import com.obbetra.optimization.profiles.Print;
import com.obbetra.optimization.profiles.Profile;
import com.obbetra.optimization.profiles.Web;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.pdf.Permission;
import com.obbetra.sys.MemoryStream;
import java.awt.Color;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Random;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDAppearanceContentStream;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.pdmodel.interactive.form.PDTextField;
import org.junit.jupiter.api.Test;

class OptimizerTest {

    @Test
    void largePhotoComesOutSmallerForMinimalFileSize() throws Exception {
        // The document has two pages, so the check below also shows that both survive
        // optimization.
        PDDocument pdf = Pdfs.text(2);
        // 1200 x 900 pixels on 300 x 225 points: 288 DPI
        try (PDPageContentStream content = new PDPageContentStream(pdf, pdf.getPage(0), AppendMode.APPEND, false)) {
            content.drawImage(photo(pdf, 1200, 900), 72, 300, 300, 225);
        }
        // The input claims PDF/A-2b, yet the MinimalFileSize output is checked to have no metadata
        // stream at all.
        Pdfs.claimPdfA(pdf, 2, "B");
        byte[] in = Pdfs.bytes(pdf);

        byte[] out = optimize(in, new MinimalFileSize());
        // The noisy lossless photo dominates the input, so the output must drop below a fifth of
        // its size; the message shows both sizes.
        assertTrue(out.length < in.length / 5, out.length + " of " + in.length);
        try (PDDocument optimized = Loader.loadPDF(out)) {
            assertEquals(2, optimized.getNumberOfPages());
            PDResources resources = optimized.getPage(0).getResources();
            // The photo is looked up under the name Im1 in the first page's resources.
            PDImageXObject image = (PDImageXObject) resources.getXObject(COSName.getPDFName("Im1"));
            // 300/72 inches times 100 is 416.7, which comes out as 417 pixels.
            assertEquals(417, image.getWidth()); // 300 points at 100 DPI
            assertNull(optimized.getDocumentCatalog().getMetadata());
        }
    }

    @Test
    void profilesHaveLiveOptionsAndRefuseABadQuality() {
        // Every profile must hand out non-null image and removal settings.
        for (Profile profile : List.of(new Web(), new Print(), new Archive(), new MinimalFileSize())) {
            assertNotNull(profile.getImageRecompressionOptions().getAlgorithmSelection());
            RemovalOptions removal = profile.getRemovalOptions();
            assertNotNull(removal.getRemoveSignatureAppearances());
            assertNotNull(removal.getAnnotations());
            assertNotNull(removal.getFormFields());
            assertNotNull(removal.getLinks());
        }
        Web web = new Web();
        // This options object belongs to the profile, so setting values on it changes what the
        // profile returns later.
        ImageRecompressionOptions images = web.getImageRecompressionOptions();
        images.setAlgorithmSelection(CompressionAlgorithmSelection.SPEED);
        images.setCompressionQuality(0.5);
        assertEquals(CompressionAlgorithmSelection.SPEED, web.getImageRecompressionOptions().getAlgorithmSelection());
        // Quality must lie in 0 to 1; the refused values leave the earlier 0.5 in place, as the
        // next assertions show.
        assertThrows(IllegalArgumentException.class, () -> images.setCompressionQuality(1.5));
        assertThrows(IllegalArgumentException.class, () -> images.setCompressionQuality(-0.1));
        assertEquals(0.5, web.getImageRecompressionOptions().getCompressionQuality());
        assertEquals(150.0, web.getResolutionDPI());
        // A resolution of zero is refused, while null is accepted and read back as null.
        assertThrows(IllegalArgumentException.class, () -> web.setResolutionDPI(0.0));
        web.setResolutionDPI(null);
        assertNull(web.getResolutionDPI());
    }

    @Test
    void algorithmSelectionDecidesTheEncoding() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        // One byte per sample at 8 bits, all set to 100, so any change to the samples shows in the
        // first one.
        byte[] gray = new byte[300 * 200];
        Arrays.fill(gray, (byte) 100);
        PDResources resources = pdf.getPage(0).getResources();
        // The photo is added first and the gray image second; images lists them in that resource
        // order.
        resources.add(photo(pdf, 300, 200));
        // The raw samples are given with no filter, and images later reads the first one back.
        resources.add(new PDImageXObject(pdf, new ByteArrayInputStream(gray), null, 300, 200, 8, PDDeviceGray.INSTANCE));
        byte[] in = Pdfs.bytes(pdf);

        // A photo stays lossless, a plain gray image gets Flate, and its samples stay as they were.
        assertEquals(List.of("FlateDecode", "FlateDecode 100"), images(optimize(in, new Print())));
        Print balanced = new Print();
        balanced.getImageRecompressionOptions().setAlgorithmSelection(CompressionAlgorithmSelection.BALANCED);
        // With BALANCED selection the photo becomes DCT (JPEG), while the gray image still gets
        // Flate with its samples unchanged.
        assertEquals(List.of("DCTDecode", "FlateDecode 100"), images(optimize(in, balanced)));
    }

    @Test
    void eachRemovalOptionRemovesItsPart() throws Exception {
        Print print = new Print();
        RemovalOptions removal = print.getRemovalOptions();
        removal.setRemoveMetadata(true);
        removal.setRemoveOutputIntents(true);
        removal.setRemoveStructureTree(true);
        // Print removes alternate images, article threads, piece info and thumbnails by default.
        // The metadata flag set above reads back through a fresh getRemovalOptions call, so the
        // options are live.
        assertTrue(removal.getRemoveAlternateImages() && removal.getRemoveArticleThreads() && removal.getRemovePieceInfo()
                && removal.getRemoveThumbnails() && print.getRemovalOptions().getRemoveMetadata());

        try (PDDocument optimized = Loader.loadPDF(optimize(withParts(), print))) {
            COSDictionary catalog = optimized.getDocumentCatalog().getCOSObject();
            for (COSName key : List.of(COSName.METADATA, COSName.OUTPUT_INTENTS, COSName.STRUCT_TREE_ROOT, COSName.THREADS))
                assertFalse(catalog.containsKey(key), key.getName());
            PDPage page = optimized.getPage(0);
            // B holds the page's article beads, and StructParents ties the page to the structure
            // tree that was removed.
            for (COSName key : List.of(COSName.PIECE_INFO, COSName.THUMB, COSName.B, COSName.STRUCT_PARENTS))
                assertFalse(page.getCOSObject().containsKey(key), key.getName());
            // withParts adds a single image, so the first XObject name is that image.
            COSName image = page.getResources().getXObjectNames().iterator().next();
            assertFalse(page.getResources().getXObject(image).getCOSObject().containsKey(COSName.getPDFName("Alternates")));
        }
    }

    @Test
    void archiveKeepsMetadataOutputIntentsAndStructure() throws Exception {
        byte[] in = withParts();
        byte[] out = optimize(in, new Archive());
        try (PDDocument original = Loader.loadPDF(in); PDDocument optimized = Loader.loadPDF(out)) {
            // The archive profile keeps the XMP metadata byte for byte, the single output intent
            // and the structure tree.
            assertArrayEquals(original.getDocumentCatalog().getMetadata().toByteArray(),
                    optimized.getDocumentCatalog().getMetadata().toByteArray());
            assertEquals(1, optimized.getDocumentCatalog().getOutputIntents().size());
            assertNotNull(optimized.getDocumentCatalog().getStructureTreeRoot());
        }
        // The metadata claims PDF/A-1b, which allows no object streams.
        String text = new String(out, StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-1.4"));
        assertFalse(text.contains("/ObjStm"));
    }

    @Test
    void formFieldsAnnotationsAndLinksAreCopiedOrFlattened() throws Exception {
        // withForm holds four annotations: a text field widget, a signed signature widget, a
        // square and a link.
        byte[] in = withForm();
        // Print: copy; the signed field's appearance is flattened (rewriting breaks its signature).
        try (PDDocument optimized = Loader.loadPDF(optimize(in, new Print()))) {
            PDPage page = optimized.getPage(0);
            // Three of the four annotations stay; the signature widget is the one removed, and
            // only the text field remains in the form.
            assertEquals(3, page.getAnnotations().size());
            assertEquals(List.of("Name"), names(optimized.getDocumentCatalog().getAcroForm().getFields()));
            // The flattened signature appearance becomes the one XObject on the page.
            assertEquals(1, count(page.getResources().getXObjectNames()));
        }

        Print flatten = new Print();
        RemovalOptions removal = flatten.getRemovalOptions();
        removal.setAnnotations(ConversionStrategy.FLATTEN);
        removal.setFormFields(ConversionStrategy.FLATTEN);
        removal.setLinks(ConversionStrategy.FLATTEN);
        // REMOVE drops the signature's appearance instead of flattening it.
        removal.setRemoveSignatureAppearances(RemovalStrategy.REMOVE);
        try (PDDocument optimized = Loader.loadPDF(optimize(in, flatten))) {
            PDPage page = optimized.getPage(0);
            // With every strategy set to flatten or remove, no annotation and no form remain.
            assertTrue(page.getAnnotations().isEmpty());
            assertNull(optimized.getDocumentCatalog().getAcroForm());
            assertEquals(2, count(page.getResources().getXObjectNames())); // the text field and the square
        }
    }

    @Test
    void fontProgramsAreMergedAndStandardFontsUnembedded() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        // The path is absolute, so the test needs this font file on the machine.
        File file = new File("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf");
        // Loading the same file twice gives two fonts with identical embedded programs, which the
        // Web profile is expected to merge.
        PDFont first = PDTrueTypeFont.load(pdf, file, WinAnsiEncoding.INSTANCE);
        PDFont second = PDTrueTypeFont.load(pdf, file, WinAnsiEncoding.INSTANCE);
        PDFont helvetica = PDTrueTypeFont.load(pdf, file, WinAnsiEncoding.INSTANCE);
        // Renaming the third font's BaseFont to a standard 14 name leads the optimizer to drop its
        // embedded program.
        helvetica.getCOSObject().setName(COSName.BASE_FONT, "Helvetica");
        PDResources resources = pdf.getPage(0).getResources();
        List.of(first, second, helvetica).forEach(resources::add);

        try (PDDocument optimized = Loader.loadPDF(optimize(Pdfs.bytes(pdf), new Web()))) {
            resources = optimized.getPage(0).getResources();
            COSDictionary[] descriptors = new COSDictionary[3];
            for (int i = 0; i < 3; i++) {
                // The three added fonts are read back as F2, F3 and F4 in the order they were
                // added.
                COSDictionary font = resources.getFont(COSName.getPDFName("F" + (i + 2))).getCOSObject();
                descriptors[i] = font.getCOSDictionary(COSName.FONT_DESC);
            }
            // assertSame shows that both descriptors point to one stream object, so the program is
            // stored only once.
            assertSame(descriptors[0].getCOSStream(COSName.FONT_FILE2), descriptors[1].getCOSStream(COSName.FONT_FILE2));
            assertFalse(descriptors[2].containsKey(COSName.FONT_FILE2));
        }
    }

    @Test
    void outputOptionsEncryptTheOutput() throws Exception {
        OutputOptions options = new OutputOptions();
        // Owner and user passwords are set, with only printing permitted.
        options.setEncryption(new Encryption("owner", "user", EnumSet.of(Permission.PRINT)));
        MemoryStream out = new MemoryStream();
        try (Document in = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))));
                Document result = new Optimizer().optimizeDocument(in, out, new Web(), options)) {
            assertEquals(EnumSet.of(Permission.PRINT), result.getPermissions());
        }
        // The output needs the user password, so opening it without one fails.
        assertThrows(PasswordException.class, () -> Document.open(Pdfs.stream(out.toByteArray())));
    }

    @Test
    void closedDocumentIsRefused() throws Exception {
        Document in = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))));
        in.close();
        // A closed input is refused with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> new Optimizer().optimizeDocument(in, new MemoryStream(), new Web()));
    }

    /** Optimizes PDF bytes through the project's classes and returns the output. */
    private static byte[] optimize(byte[] pdf, Profile profile) throws Exception {
        MemoryStream out = new MemoryStream();
        try (Document in = Document.open(Pdfs.stream(pdf));
                Document result = new Optimizer().optimizeDocument(in, out, profile)) {
            // Every profile must keep the page count.
            assertEquals(in.getPageCount(), result.getPageCount());
        }
        // The bytes are read after the try has closed both documents.
        return out.toByteArray();
    }

    /** A photo-like image: colour gradients with noise, stored losslessly. */
    private static PDImageXObject photo(PDDocument pdf, int width, int height) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the photo, and so the file sizes compared above, the same on every
        // run.
        Random random = new Random(1);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int noise = random.nextInt(32);
                // Channel values stay within 0 to 255: at most 199+31 for red and green, and
                // 100+31 for blue.
                image.setRGB(x, y, new Color(x * 200 / width + noise, y * 200 / height + noise, 100 + noise).getRGB());
            }
        }
        // LosslessFactory stores the image with Flate, which is why the photo first appears as
        // FlateDecode.
        return LosslessFactory.createFromImage(pdf, image);
    }

    /**
     * A PDF/A-1b claim, an output intent, a structure tree, piece info, a thumbnail, an article
     * thread and an alternate image.
     */
    private static byte[] withParts() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        PDPage page = pdf.getPage(0);
        COSDictionary catalog = pdf.getDocumentCatalog().getCOSObject();
        // The PDF/A-1b claim is what the archive test relies on to expect a 1.4 file without
        // object streams.
        Pdfs.claimPdfA(pdf, 1, "B");
        byte[] srgb = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        PDOutputIntent intent = new PDOutputIntent(pdf, new ByteArrayInputStream(srgb));
        intent.setOutputConditionIdentifier("sRGB");
        pdf.getDocumentCatalog().addOutputIntent(intent);
        pdf.getDocumentCatalog().setStructureTreeRoot(new PDStructureTreeRoot());
        // Sets the page's StructParents key, one of the page entries the removal test looks for.
        page.setStructParents(0);
        page.getCOSObject().setItem(COSName.PIECE_INFO, new COSDictionary());
        // The thumbnail is a tiny 8 by 8 image under the page's Thumb key.
        page.getCOSObject().setItem(COSName.THUMB, photo(pdf, 8, 8));
        COSDictionary bead = new COSDictionary();
        // The page's B array and the thread's F entry share the same bead dictionary, linking the
        // thread to the page.
        page.getCOSObject().setItem(COSName.B, new COSArray(List.of(bead)));
        COSDictionary thread = new COSDictionary();
        thread.setItem(COSName.F, bead);
        catalog.setItem(COSName.THREADS, new COSArray(List.of(thread)));
        PDImageXObject image = photo(pdf, 40, 30);
        // Alternates is an array holding one empty dictionary, which is enough for the removal
        // check to look for the key.
        image.getCOSObject().setItem(COSName.getPDFName("Alternates"), new COSArray(List.of(new COSDictionary())));
        page.getResources().add(image);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Saved without compression, so the input itself contains no object streams.
        pdf.save(out, CompressParameters.NO_COMPRESSION);
        pdf.close();
        return out.toByteArray();
    }

    /** A text field, a signed signature field, a square annotation and a link. */
    private static byte[] withForm() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        PDPage page = pdf.getPage(0);
        PDAcroForm form = new PDAcroForm(pdf);
        pdf.getDocumentCatalog().setAcroForm(form);
        PDResources resources = new PDResources();
        resources.put(COSName.getPDFName("Helv"), new PDType1Font(Standard14Fonts.FontName.HELVETICA));
        form.setDefaultResources(resources);
        // Helv names Helvetica in the form's default resources, and the default appearance refers
        // to it.
        form.setDefaultAppearance("/Helv 12 Tf 0 g");
        PDTextField text = new PDTextField(form);
        text.setPartialName("Name");
        PDSignatureField signature = new PDSignatureField(form);
        signature.setPartialName("Signature");
        // Giving the field a signature value is what makes it the signed field for these tests.
        signature.setValue(new PDSignature());
        signature.getWidgets().get(0).setAppearance(appearance(pdf));
        PDAnnotationSquare square = new PDAnnotationSquare();
        square.setAppearance(appearance(pdf));
        PDAnnotationLink link = new PDAnnotationLink();
        int y = 600;
        // Each annotation is 100 by 40 points, stacked 50 points apart with bottoms at 550, 500,
        // 450 and 400.
        for (PDAnnotation annotation : List.of(text.getWidgets().get(0), signature.getWidgets().get(0), square, link)) {
            annotation.setRectangle(new PDRectangle(72, y -= 50, 100, 40));
            annotation.setPage(page);
            page.getAnnotations().add(annotation);
        }
        form.getFields().addAll(List.of(text, signature));
        // The value is set only after the field joins the form and the default appearance exists,
        // since PDFBox builds the field's appearance from them.
        text.setValue("Jane");
        return Pdfs.bytes(pdf);
    }

    private static PDAppearanceDictionary appearance(PDDocument pdf) throws IOException {
        PDAppearanceStream stream = new PDAppearanceStream(pdf);
        // The box matches the 100 by 40 annotation rectangles, and the whole box is filled.
        stream.setBBox(new PDRectangle(100, 40));
        stream.setResources(new PDResources());
        try (PDAppearanceContentStream content = new PDAppearanceContentStream(stream)) {
            content.addRect(0, 0, 100, 40);
            content.fill();
        }
        PDAppearanceDictionary dictionary = new PDAppearanceDictionary();
        dictionary.setNormalAppearance(stream);
        return dictionary;
    }

    /** The last filter of each image on the first page, in resource order, and the first sample of gray ones. */
    private static List<String> images(byte[] pdf) throws IOException {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            PDResources resources = document.getPage(0).getResources();
            List<String> images = new ArrayList<>();
            for (COSName name : resources.getXObjectNames()) {
                PDImageXObject image = (PDImageXObject) resources.getXObject(name);
                List<COSName> filters = image.getStream().getFilters();
                // The identity comparison relies on PDFBox using the single DeviceGray instance.
                boolean gray = image.getColorSpace() == PDDeviceGray.INSTANCE;
                // For gray images the first sample of the decoded raster is appended, giving for
                // example "FlateDecode 100".
                images.add(filters.get(filters.size() - 1).getName() + (gray ? " " + image.getRawRaster().getSample(0, 0, 0) : ""));
            }
            return images;
        }
    }

    private static List<String> names(List<PDField> fields) {
        return fields.stream().map(PDField::getPartialName).toList();
    }

    /**
     * Counts the elements of any Iterable, such as the XObject names of a page's resources.
     */
    private static int count(Iterable<?> items) {
        int count = 0;
        for (Object item : items)
            count++;
        return count;
    }
}
