/*
 * Drives Pdf2PdfAPI conversions on PDFs that PDFBox builds in memory, one property per test:
 * fonts, logs, metadata, attachments, signatures, colour profiles and error codes. Each input is a
 * single page of unembedded standard-font text plus whatever an Edit adds. Outputs are checked
 * through PDFBox and through the library's Validator in conforms. Metadata, Info entries and
 * attachments set on the API apply to the next output only, and ExportText reads the last one.
 */
package com.obbetra.pdf2pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.pdfa.validation.ValidationOptions;
import com.obbetra.pdfa.validation.Validator;
import com.obbetra.sys.MemoryStream;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSInteger;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.PDType3Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts.FontName;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.util.Matrix;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpSerializer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Conversion to PDF/A with the older API; veraPDF starts once for the whole class. */
class Pdf2PdfAPITest {

    /**
     * Bits of getConversionErrors, combined with |: NOTPDFA | NOFONTS | 16 is 2048 + 4 + 16 =
     * 2068.
     */
    private static final int HASEMBEDFILE = 65536, NOZUGFERD = 131072, NOFONTS = 4, NOTPDFA = 2048, NEEDSREDISTILL = 2;

    @TempDir
    Path dir;

    /**
     * Adds to the page after the text line while its content stream is still open. It may also
     * change the document itself, as the encryption edit does.
     */
    private interface Edit {
        void apply(PDDocument document, PDPage page, PDPageContentStream content) throws Exception;
    }

    /** Every test begins behind the licence call, which is refused; the API runs unlicensed. */
    private static Pdf2PdfAPI api(int compliance) {
        assertFalse(Pdf2PdfAPI.setLicenseKey("a key"));
        Pdf2PdfAPI api = new Pdf2PdfAPI();
        api.setCompliance(compliance);
        return api;
    }

    /** A page with a line of text in a standard font, which is not embedded, and what the edit adds. */
    private static byte[] pdf(FontName font, Edit edit) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(font), 14);
                content.newLineAtOffset(72, 700);
                content.showText("Hello PDF/A");
                content.endText();
                // The edit runs before the content stream closes and before the document is saved,
                // so anything it draws or sets ends up in the returned bytes.
                edit.apply(document, page, content);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static byte[] plain() throws Exception {
        // A no-op edit gives just the unembedded Helvetica line.
        return pdf(FontName.HELVETICA, (document, page, content) -> { });
    }

    private Path file(String name, byte[] content) throws Exception {
        return Files.write(dir.resolve(name), content);
    }

    /**
     * Parses the conformance label, such as "PDF/A-2u". The stream is rewound because it starts at
     * the end of the data.
     */
    private static boolean conforms(byte[] pdf, String conformance) throws Exception {
        ValidationOptions options = new ValidationOptions();
        options.setConformance(Conformance.parse(conformance));
        MemoryStream stream = new MemoryStream(pdf);
        stream.seek(0);
        try (Document document = Document.open(stream)) {
            return new Validator().validate(document, options).getIsConforming();
        }
    }

    private static String baseFont(PDDocument document) throws Exception {
        PDResources resources = document.getPage(0).getResources();
        // Takes the first font in page 0's resources, which is unambiguous for the single-font
        // pages built here.
        return resources.getFont(resources.getFontNames().iterator().next()).getName();
    }

    private static int intentComponents(PDDocument document) {
        // N of the first output intent's ICC profile: 3 for RGB, 1 for gray.
        return document.getDocumentCatalog().getOutputIntents().get(0).getCOSObject().getCOSStream(COSName.DEST_OUTPUT_PROFILE).getInt(COSName.N);
    }

    @Test
    void licenceIsRefusedAndFontDirectoriesAreSearched() throws Exception {
        assertFalse(Pdf2PdfAPI.getLicenseIsValid());
        assertFalse(Pdf2PdfAPI.addFontDirectory(dir.resolve("missing").toString()));
        Path fonts = Files.createDirectory(dir.resolve("fonts"));
        // DejaVu Sans Mono is saved under the file name Times-Roman.ttf. A DejaVuSansMono base
        // font for the Times-Roman text shows the directory was searched and the file's own font
        // name kept.
        Files.copy(Path.of("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"), fonts.resolve("Times-Roman.ttf"));
        assertTrue(Pdf2PdfAPI.addFontDirectory(fonts.toString()));

        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        byte[][] result = api.convertMem(pdf(FontName.TIMES_ROMAN, (document, page, content) -> { }), null);
        assertEquals(0, api.getErrorCode());
        try (PDDocument output = Loader.loadPDF(result[0])) {
            assertEquals("DejaVuSansMono", baseFont(output)); // found in the directory, embedded whole
        }
    }

    @Test
    void convertsAFileToPdfA2uWithItsLog() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        // Subsetting adds the six-letter tag that the base font check below expects.
        api.setSubsetFonts(true);
        api.setReportDetails(true);
        // Adds the POST-ANALYSIS section that records the output checked again.
        api.setPostAnalyze(true);
        Path output = dir.resolve("out.pdf");
        byte[] input = pdf(FontName.HELVETICA, (document, page, content) -> {
            PDAnnotationLink link = new PDAnnotationLink(); // without flags: not printed
            link.setRectangle(new PDRectangle(72, 690, 100, 20));
            page.getAnnotations().add(link);
        });
        // With no log path, the log goes beside the output as out.log. The password is null.
        assertTrue(api.convert(file("in.pdf", input).toString(), output.toString(), null, null));
        assertEquals(0, api.getErrorCode());
        assertEquals(0, api.getConversionErrors());
        byte[] converted = Files.readAllBytes(output);
        assertTrue(conforms(converted, "PDF/A-2u"));
        try (PDDocument document = Loader.loadPDF(converted)) {
            // Unembedded Helvetica is replaced by an embedded DejaVuSans subset.
            assertTrue(baseFont(document).matches("[A-Z]{6}\\+DejaVuSans"), baseFont(document));
            // The default output intent has 3 components.
            assertEquals(3, intentComponents(document));
        }
        String log = Files.readString(dir.resolve("out.log"));
        // The log reports the input as non-compliant, the font as the cause, and the output as
        // compliant with 0 violations. It also lists each change made.
        for (String part : new String[] { "<ANALYSIS compliance=\"PDF/A-2u\" compliant=\"false\"", "rule=\"6.2.11.4.1-1\">The font program is not embedded",
            "<EVENT context=\"Helvetica\"", "<POST-ANALYSIS compliance=\"PDF/A-2u\" compliant=\"true\" violations=\"0\"",
            "conversion-errors=\"0\"", "<pdfaid:part>2</pdfaid:part>", "<ENTRY KEY=\"ModDate\">D:", "Set the print flag of a Link annotation.",
            "Wrote the XMP metadata with the PDF/A-2u identification", "Set the PDF version 1.7 (was 1." })
            assertTrue(log.contains(part), part);
    }

    @Test
    void convertsInMemoryAndLinearizes() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA_1); // the default
        // result[0] is the PDF and result[1] is the log.
        byte[][] result = api.convertMem(plain(), null);
        assertTrue(conforms(result[0], "PDF/A-1b"));
        assertTrue(new String(result[1], StandardCharsets.UTF_8).contains("<RESULT compliance=\"PDF/A-1b\" compliant=\"true\""));

        api.setCompliance(Pdf2PdfAPI.PDF2PDF_CHECK_OFF);
        api.setLinearize(true);
        Path log = dir.resolve("memory.log");
        // convertMem2 keeps its results on the object, for getPDF and getLog, and also writes the
        // log to the given path.
        assertTrue(api.convertMem2(plain(), log.toString()));
        // The linearization dictionary is the first object, so it falls within the first 1024
        // bytes. ISO-8859-1 maps each byte to one char.
        assertTrue(new String(api.getPDF(), 0, 1024, StandardCharsets.ISO_8859_1).contains("/Linearized"));
        assertArrayEquals(api.getLog(), Files.readAllBytes(log));
        assertTrue(new String(api.getLog(), StandardCharsets.UTF_8).contains("<RESULT compliance=\"off\""));
    }

    @Test
    void writesMetadataAndInfoEntriesIntoTheNextOutput() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        // Malformed XML is refused with code 3, and a well-formed document of the wrong form is
        // refused too.
        assertFalse(api.setMetadata("<PDF2PDF><INFO>"));
        assertEquals(3, api.getErrorCode());
        assertFalse(api.setMetadata("<METADATA/>"));
        XMPMetadata xmp = XMPMetadata.createXMPMetadata();
        xmp.createAndAddDublinCoreSchema().setTitle("Given title");
        xmp.getDublinCoreSchema().addRights(null, "All rights reserved"); // added elements
        xmp.createAndAddXMPBasicSchema().setLabel("Final");
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        new XmpSerializer().serialize(xmp, packet, false);
        // The XML declaration is cut from the packet because it is nested inside the PDF2PDF
        // element.
        assertTrue(api.setMetadata("<PDF2PDF><METADATA-XMP>" + packet.toString(StandardCharsets.UTF_8).replaceFirst("<\\?xml[^>]*>", "")
                + "</METADATA-XMP><INFO><ENTRY KEY=\"Company\">Obbetra</ENTRY></INFO></PDF2PDF>"));
        api.setInfoEntry("Author", "Ada");
        assertEquals("Ada", api.getInfoEntry("Author"));

        // The input's own title "Old" gives way to the XMP title.
        byte[][] result = api.convertMem(pdf(FontName.HELVETICA, (document, page, content) -> document.getDocumentInformation().setTitle("Old")), null);
        assertEquals(0, api.getConversionErrors());
        try (PDDocument output = Loader.loadPDF(result[0])) {
            assertEquals("Given title", output.getDocumentInformation().getTitle());
            assertEquals("Ada", output.getDocumentInformation().getAuthor());
            assertEquals("Obbetra", output.getDocumentInformation().getCustomMetadataValue("Company"));
            XMPMetadata written = new DomXmpParser().parse(output.getDocumentCatalog().getMetadata().toByteArray());
            assertEquals("All rights reserved", written.getDublinCoreSchema().getRights(null));
            assertEquals("Final", written.getXMPBasicSchema().getLabel());
        }
        assertEquals("Obbetra", api.getInfoEntry("Company")); // now read from the output
        // The log carries the written XMP.
        assertTrue(new String(result[1], StandardCharsets.UTF_8).contains("<rdf:li xml:lang=\"x-default\">Given title</rdf:li>"));
    }

    @Test
    void theMappingFileGivesAGlyphWithoutUnicodeItsValue() throws Exception {
        byte[] tex = pdf(FontName.HELVETICA, (document, page, content) -> {
            // a Type 3 font whose glyph at A is circlecopyrt, so named in TeX's CMSY10, which has no Unicode value
            COSStream glyph = document.getDocument().createCOSStream();
            try (OutputStream out = glyph.createOutputStream()) {
                // d1 sets width 500 and a 400 by 400 box, then fills a square.
                out.write("500 0 0 0 400 400 d1 0 0 400 400 re f".getBytes(StandardCharsets.US_ASCII));
            }
            COSDictionary procs = new COSDictionary(), encoding = new COSDictionary(), font = new COSDictionary();
            procs.setItem("circlecopyrt", glyph);
            // Code 65 is mapped to the glyph through Differences.
            encoding.setItem(COSName.DIFFERENCES, new COSArray(List.of(COSInteger.get(65), COSName.getPDFName("circlecopyrt"))));
            font.setName(COSName.TYPE, "Font");
            font.setName(COSName.SUBTYPE, "Type3");
            font.setItem(COSName.FONT_BBOX, new PDRectangle(400, 400));
            // The 0.001 scale maps 1000 glyph units to one text unit.
            font.setItem(COSName.FONT_MATRIX, Matrix.getScaleInstance(0.001f, 0.001f).toCOSArray());
            font.setItem(COSName.CHAR_PROCS, procs);
            font.setItem(COSName.ENCODING, encoding);
            font.setInt(COSName.FIRST_CHAR, 65);
            font.setInt(COSName.LAST_CHAR, 65);
            font.setItem(COSName.WIDTHS, COSArray.ofCOSIntegers(List.of(500)));
            content.beginText();
            content.setFont(new PDType3Font(font), 12);
            // Shows byte 0x41, which is code 65, the only code the font defines.
            content.appendRawCommands("<41> Tj\n");
            content.endText();
        });
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        api.convertMem(tex, null);
        // The unmapped glyph alone sets NEEDSREDISTILL.
        assertEquals(NEEDSREDISTILL, api.getConversionErrors());

        api.setToUnicodeFile(file("map.txt", "# TeX names\ncirclecopyrt 00A9\n".getBytes(StandardCharsets.UTF_8)).toString());
        byte[][] result = api.convertMem(tex, null);
        assertEquals(0, api.getConversionErrors());
        assertTrue(conforms(result[0], "PDF/A-2u"));
        try (PDDocument output = Loader.loadPDF(result[0])) {
            assertTrue(new PDFTextStripper().getText(output).contains("\u00A9"));
        }
    }

    @Test
    void writesAttachmentsIntoTheNextOutput() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_OFF);
        assertFalse(api.addEmbeddedFile(dir.resolve("missing.pdf").toString(), "missing.pdf"));
        // A missing file gives code 24.
        assertEquals(24, api.getErrorCode());
        String attachment = file("a.pdf", plain()).toString();
        // Relationship 99 is refused with code 3, while 1 gives "Data", as checked below.
        assertFalse(api.addAssociatedFile(attachment, "b.pdf", 99, null, null, null, null));
        assertEquals(3, api.getErrorCode());
        assertTrue(api.addEmbeddedFile(attachment, "a.pdf"));
        assertTrue(api.addAssociatedFile(attachment, "b.pdf", 1, "application/pdf", "The data", "data", new Date()));
        assertTrue(api.addZUGFeRDXmlMem("<invoice/>".getBytes(StandardCharsets.UTF_8)));

        byte[][] result = api.convertMem(plain(), null);
        try (PDDocument output = Loader.loadPDF(result[0])) {
            Map<String, PDComplexFileSpecification> files = output.getDocumentCatalog().getNames().getEmbeddedFiles().getNames();
            // The associated file is listed under "data", not under "b.pdf".
            assertEquals("[Zugferd invoice, a.pdf, data]", files.keySet().toString());
            PDComplexFileSpecification invoice = files.get("Zugferd invoice");
            assertEquals("ZUGFeRD-invoice.xml", invoice.getFileUnicode());
            assertEquals("text/xml", invoice.getEmbeddedFile().getSubtype());
            assertEquals("Zugferd invoice", invoice.getFileDescription());
            assertEquals("Alternative", invoice.getCOSObject().getNameAsString(COSName.AF_RELATIONSHIP));
            assertEquals("Data", files.get("data").getCOSObject().getNameAsString(COSName.AF_RELATIONSHIP));
            assertNull(files.get("a.pdf").getCOSObject().getNameAsString(COSName.AF_RELATIONSHIP));
            // AF lists only the two files that have a relationship. The plain attachment has none.
            assertEquals(2, output.getDocumentCatalog().getCOSObject().getCOSArray(COSName.AF).size());
        }
        // Nothing carries over: the next output has no names dictionary.
        try (PDDocument next = Loader.loadPDF(api.convertMem(plain(), null)[0])) {
            assertNull(next.getDocumentCatalog().getNames());
        }
    }

    @Test
    void exportsTheTextOfTheLastOutput() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_OFF);
        Path text = dir.resolve("out.txt");
        // Before any conversion there is no output to export, which gives code 24.
        assertFalse(api.ExportText(text.toString()));
        assertEquals(24, api.getErrorCode());
        api.convertMem(plain(), null);
        assertTrue(api.ExportText(text.toString()));
        assertEquals("Hello PDF/A", Files.readString(text).trim());
    }

    @Test
    void plainOptionsKeepTheirDefaultsAndAreReadBack() {
        // Built without the licence call, to read the defaults.
        Pdf2PdfAPI api = new Pdf2PdfAPI();
        assertFalse(api.getSubsetFonts() || api.getEmbedT1asCFF() || api.getRemoveSignatures() || api.getFlattenSignatures()
                || api.getAnalyzeOnly() || api.getConvertAlways() || api.getPostAnalyze() || api.getReportDetails() || api.getNoCache()
                || api.getLinearize());
        assertTrue(api.getReportSummary());
        assertEquals(75, api.getImageQuality());
        assertEquals(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA_1, api.getCompliance());
        assertEquals(0, api.getConversionErrorMask());
        assertEquals(1, api.getConversionErrors()); // CONVERSION_NOTHINGDONE
        api.setEmbedT1asCFF(true);
        api.setNoCache(true);
        // Setting a path that does not exist leaves the error code at 0.
        api.setToUnicodeFile("/tmp/map.txt");
        assertTrue(api.getEmbedT1asCFF() && api.getNoCache());
        assertEquals(0, api.getErrorCode());

        // 101 is refused with code 3 and the quality stays 75, and compliance 9 is refused the
        // same way.
        api.setImageQuality(101);
        assertEquals(3, api.getErrorCode());
        assertEquals(75, api.getImageQuality());
        api.setCompliance(9);
        assertEquals(3, api.getErrorCode());
        assertFalse(api.setOutputIntentProfile("cmyk")); // an input profile: no output intent
        assertFalse(api.setColorSpaceProfile("lab"));
        assertTrue(api.setColorSpaceProfile("cmyk"));
        assertEquals("cmyk", api.getColorSpaceProfile());
        // The refused output intent leaves the profile empty.
        assertEquals("", api.getOutputIntentProfile());
    }

    @Test
    void theMaskDecidesWhichConversionErrorsFail() throws Exception {
        byte[] withFile = pdf(FontName.HELVETICA, (document, page, content) -> {
            // Adds a one-byte c.txt to the embedded-files name tree.
            PDComplexFileSpecification specification = new PDComplexFileSpecification();
            specification.setFile("c.txt");
            specification.setEmbeddedFile(new PDEmbeddedFile(document, new ByteArrayInputStream(new byte[] { 'c' })));
            PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
            files.setNames(Map.of("c.txt", specification));
            document.getDocumentCatalog().setNames(new PDDocumentNameDictionary(document.getDocumentCatalog()));
            document.getDocumentCatalog().getNames().setEmbeddedFiles(files);
        });
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        byte[][] removed = api.convertMem(withFile, null); // PDF/A-2 allows no such file: removed
        // With mask 0 the removal gives code 3, but an output is still produced and it conforms.
        assertEquals(3, api.getErrorCode());
        assertEquals(HASEMBEDFILE, api.getConversionErrors());
        assertTrue(conforms(removed[0], "PDF/A-2u"));

        // With this mask the same error bits, plus NOZUGFERD (196608 in all), leave the code at 0.
        api.setConversionErrorMask(NOFONTS);
        api.addZUGFeRDXmlMem("<invoice/>".getBytes(StandardCharsets.UTF_8));
        assertNotNull(api.convertMem(plain(), null));
        assertEquals(0, api.getErrorCode());
        assertEquals(HASEMBEDFILE | NOZUGFERD, api.getConversionErrors());
    }

    @Test
    void analyzeOnlyWritesTheLogButNoOutput() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        api.setAnalyzeOnly(true);
        Path output = dir.resolve("out.pdf");
        // In analyze-only mode convert returns false and writes no file. The log still records the
        // analysis with output="false".
        assertFalse(api.convert(file("in.pdf", plain()).toString(), output.toString(), dir.resolve("analysis.xml").toString(), ""));
        assertFalse(Files.exists(output));
        assertEquals(NOTPDFA | NOFONTS | 16, api.getConversionErrors()); // 16: no ICC profile
        String log = Files.readString(dir.resolve("analysis.xml"));
        assertTrue(log.contains("<ANALYSIS") && !log.contains("<CONVERSION") && log.contains("output=\"false\""));
    }

    @Test
    void failuresHaveTheCodesOfTheJavadoc() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_OFF);
        String output = dir.resolve("out.pdf").toString();
        // Missing file gives 24, data that is not a PDF gives 19, a wrong password gives 7. The
        // user password opens the input, and the output comes out unencrypted.
        assertFalse(api.convert(dir.resolve("missing.pdf").toString(), output, null, null));
        assertEquals(24, api.getErrorCode());
        assertFalse(api.convert(file("text.pdf", "not a PDF".getBytes(StandardCharsets.UTF_8)).toString(), output, null, null));
        assertEquals(19, api.getErrorCode());
        byte[] encrypted = pdf(FontName.HELVETICA, (document, page, content) -> {
            StandardProtectionPolicy policy = new StandardProtectionPolicy("owner", "user", new AccessPermission());
            policy.setEncryptionKeyLength(128);
            document.protect(policy);
        });
        String input = file("encrypted.pdf", encrypted).toString();
        assertFalse(api.convert(input, output, null, "wrong"));
        assertEquals(7, api.getErrorCode());
        assertTrue(api.convert(input, output, null, "user"));
        assertFalse(Loader.loadPDF(Files.readAllBytes(Path.of(output))).isEncrypted());

        api.setCompliance(Pdf2PdfAPI.PDF2PDF_CHECK_PDFX);
        assertNull(api.convertMem(plain(), null));
        // PDF/X compliance makes convertMem return null with code 23.
        assertEquals(23, api.getErrorCode());
        api.destroyObject();
        // A second destroyObject leaves the error code at 0.
        api.destroyObject();
        assertEquals(0, api.getErrorCode());
    }

    @Test
    void signaturesAreRemovedOrFlattened() throws Exception {
        byte[] signed = pdf(FontName.HELVETICA, (document, page, content) -> {
            PDAcroForm form = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(form);
            PDSignatureField field = new PDSignatureField(form);
            PDSignature signature = new PDSignature();
            // Placeholder Contents of 16 bytes, enough to make a signature dictionary for the
            // field value.
            signature.setContents(new byte[16]);
            field.getCOSObject().setItem(COSName.V, signature);
            PDFormXObject appearance = new PDFormXObject(document);
            appearance.setBBox(new PDRectangle(100, 40));
            try (OutputStream out = appearance.getCOSObject().createOutputStream()) {
                out.write("0 0 100 40 re f".getBytes(StandardCharsets.US_ASCII));
            }
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(new PDRectangle(72, 500, 100, 40));
            widget.setPage(page);
            widget.setAppearance(new PDAppearanceDictionary());
            widget.getAppearance().setNormalAppearance(new PDAppearanceStream(appearance.getCOSObject()));
            page.getAnnotations().add(widget);
            form.getFields().add(field);
        });
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_OFF);
        // The first pass removes signatures and the second flattens them. Both clear the field and
        // its widget, but only flattening leaves the appearance as an XObject.
        for (boolean flatten : new boolean[] { false, true }) {
            api.setRemoveSignatures(!flatten);
            api.setFlattenSignatures(flatten);
            try (PDDocument output = Loader.loadPDF(api.convertMem(signed, null)[0])) {
                assertTrue(output.getDocumentCatalog().getAcroForm().getFields().isEmpty());
                assertTrue(output.getPage(0).getAnnotations().isEmpty());
                assertEquals(flatten, output.getPage(0).getResources().getXObjectNames().iterator().hasNext());
            }
        }
    }

    @Test
    void setsColourProfilesAndReencodesLzwImages() throws Exception {
        byte[] coloured = pdf(FontName.HELVETICA, (document, page, content) -> {
            // A CMYK fill, which needs DefaultCMYK under a gray intent.
            content.setNonStrokingColor(0f, 0f, 0f, 1f);
            content.addRect(72, 400, 100, 100);
            content.fill();
            BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            // Red is x * 4 and green is y * 4, each between 0 and 252.
            for (int x = 0; x < 64; x++)
                for (int y = 0; y < 64; y++)
                    picture.setRGB(x, y, x * 4 << 16 | y * 4 << 8);
            PDImageXObject image = LosslessFactory.createFromImage(document, picture);
            COSStream stream = image.getCOSObject();
            byte[] samples;
            try (InputStream in = stream.createInputStream()) {
                samples = in.readAllBytes();
            }
            // The samples were read decoded, so the old DecodeParms are removed before they are
            // stored again under LZW alone.
            stream.removeItem(COSName.DECODE_PARMS);
            try (OutputStream out = stream.createOutputStream(COSName.LZW_DECODE)) {
                out.write(samples);
            }
            content.drawImage(image, 200, 400);
        });
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        // The grayscale intent gives the 1 component checked below.
        assertTrue(api.setOutputIntentProfile("grayscale"));
        // Quality 30 applies to the DCT re-encoding of the LZW image.
        api.setImageQuality(30);
        byte[][] result = api.convertMem(coloured, null);
        assertEquals(0, api.getConversionErrors());
        try (PDDocument output = Loader.loadPDF(result[0])) {
            assertEquals(1, intentComponents(output));
            PDResources resources = output.getPage(0).getResources();
            // Default colour spaces are added for the device CMYK and RGB content.
            assertTrue(resources.getCOSObject().getCOSDictionary(COSName.COLORSPACE).keySet()
                    .containsAll(List.of(COSName.DEFAULT_CMYK, COSName.DEFAULT_RGB)));
            PDImageXObject image = (PDImageXObject) resources.getXObject(resources.getXObjectNames().iterator().next());
            assertEquals(COSName.DCT_DECODE, image.getCOSObject().getFilters());
        }
    }
}
