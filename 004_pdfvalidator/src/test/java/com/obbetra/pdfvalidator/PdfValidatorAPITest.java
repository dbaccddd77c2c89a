/*
 * JUnit tests that drive PdfValidatorAPI without a valid licence. pdf() builds a one-page PDF with
 * PDFBox: either PDF/A-2b with an embedded font, XMP identification and an sRGB output intent, or
 * a plain file with the standard Helvetica. Each test opens it by path, byte array or
 * MemoryStream, validates it and reads the compliance, the categories and the report entries.
 * report() drains the validator's entry cursor, which the tests also walk by hand, and
 * refusedInputs checks the code of each open or validate that is turned down.
 */
package com.obbetra.pdfvalidator;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.pdf.Document;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.xml.XmpSerializer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.server.Server;

/** PdfValidatorAPI 4.3: open, validate and read the report, behind the refused licence. */
class PdfValidatorAPITest {

    @BeforeAll
    static void licence() {
        // The refused key leaves every test below unlicensed.
        assertFalse(PdfValidatorAPI.setLicenseKey("no key"));
        assertFalse(PdfValidatorAPI.getLicenseIsValid());
    }

    /** A page of text; as PDF/A-2b with an embedded font, metadata and an sRGB output intent. */
    private static byte[] pdf(boolean pdfa) throws Exception {
        try (PDDocument document = new PDDocument()) {
            PDPage page = new PDPage();
            document.addPage(page);
            // Only the loaded Type0 font is embedded. The plain variant's standard Helvetica has
            // no font program, which causes the font errors expected later.
            PDFont font = pdfa ? PDType0Font.load(document, new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"))
                    : new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(font, 24);
                content.newLineAtOffset(72, 700);
                content.showText("Validated text");
                content.endText();
            }
            if (pdfa) {
                // The PDF/A identification (part 2, conformance B) is serialized as XMP with an
                // xpacket wrapper onto the catalog, and an sRGB ICC profile becomes the output
                // intent.
                XMPMetadata xmp = XMPMetadata.createXMPMetadata();
                xmp.createAndAddPDFAIdentificationSchema().setPart(2);
                xmp.getPDFAIdentificationSchema().setConformance("B");
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                new XmpSerializer().serialize(xmp, out, true);
                PDMetadata metadata = new PDMetadata(document);
                metadata.importXMPMetadata(out.toByteArray());
                document.getDocumentCatalog().setMetadata(metadata);
                PDOutputIntent intent = new PDOutputIntent(document,
                        new ByteArrayInputStream(ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()));
                intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
                document.getDocumentCatalog().addOutputIntent(intent);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static List<PdfError> report(PdfValidatorAPI api) {
        List<PdfError> errors = new ArrayList<>();
        // Walks the shared cursor from getFirstError() until null, so after this call
        // getNextError() keeps returning null.
        for (PdfError error = api.getFirstError(); error != null; error = api.getNextError())
            errors.add(error);
        return errors;
    }

    @Test
    void pdfaFileComplies(@TempDir Path dir) throws Exception {
        Path file = Files.write(dir.resolve("a.pdf"), pdf(true));
        PdfValidatorAPI api = new PdfValidatorAPI();
        assertTrue(api.open(file.toString(), "", 0), () -> "code " + api.getErrorCode());
        assertTrue(api.validate(), () -> report(api).get(0).getMessage());
        // Compliance 1 is listed as "PDF/A-2b" by the example's table, with no entries and an
        // empty category mask.
        assertEquals(1, api.getCompliance());
        assertNull(api.getFirstError());
        assertEquals(0, api.getCategories());
        assertTrue(api.close());
        api.destroyObject();
        // A repeated destroyObject() is expected not to throw.
        api.destroyObject();
    }

    @Test
    void plainPdfFailsWithFontErrors() throws Exception {
        PdfValidatorAPI api = new PdfValidatorAPI();
        assertTrue(api.open(pdf(false), null, 0));
        assertFalse(api.validate());
        // A failed validation sets code 18, and -7 maps to "rejected: PDF/A-2b problems" in the
        // example's table.
        assertEquals(18, api.getErrorCode());
        assertEquals(-7, api.getCompliance());
        List<PdfError> errors = report(api);
        int categories = 0;
        for (PdfError error : errors)
            categories |= error.getCategory();
        // The overall mask must be exactly the OR of the entries' categories.
        assertEquals(categories, api.getCategories());
        assertTrue(errors.stream().anyMatch(e -> e.getCategory() == PdfError.CATEGORY_FONT && e.getPageNo() == 1
                && e.getMessage().startsWith("6.2.11.4.1-1 ")), errors.toString());
        assertTrue(api.getCategoryText(categories).contains("Font"));
        // Set bits are named and joined with ", ".
        assertEquals("Font, Metadata", api.getCategoryText(PdfError.CATEGORY_FONT | PdfError.CATEGORY_METADATA));
        assertNull(api.getNextError());
        // getFirstError() rewinds the exhausted cursor to the first entry.
        assertEquals(errors.get(0).getMessage(), api.getFirstError().getMessage());

        // Revalidating the open document with stop-on-error yields a single entry.
        api.setStopOnError(true);
        assertFalse(api.validate());
        assertEquals(1, report(api).size());
    }

    @Test
    void pdfUaLevelFromStream() throws Exception {
        PdfValidatorAPI api = new PdfValidatorAPI();
        MemoryStream stream = new MemoryStream(pdf(false));
        assertTrue(api.open(stream, null, 0));
        api.setReportingLevel(1);
        assertFalse(api.validate());
        // At reporting level 1 the plain file gets compliance -1, shown as "undefined", and
        // structure errors.
        assertEquals(-1, api.getCompliance());
        assertNotEquals(0, api.getCategories() & PdfError.CATEGORY_STRUCTURE);
    }

    @Test
    void refusedInputs(@TempDir Path dir) throws Exception {
        PdfValidatorAPI api = new PdfValidatorAPI();
        // validate() without an open document fails with code 2, non-PDF bytes give 16 and a
        // missing path gives 5.
        assertFalse(api.validate());
        assertEquals(2, api.getErrorCode());
        assertFalse(api.open("hello".getBytes(), null, 0));
        assertEquals(16, api.getErrorCode());
        assertFalse(api.open(dir.resolve("missing.pdf").toString(), null, 0));
        assertEquals(5, api.getErrorCode());
        byte[] encrypted;
        try (PDDocument document = Loader.loadPDF(pdf(false))) {
            document.protect(new StandardProtectionPolicy("owner", "user", new AccessPermission()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            encrypted = out.toByteArray();
        }
        // The wrong password gives 17. Even the right user password is refused, with 19.
        assertFalse(api.open(encrypted, "wrong", 0));
        assertEquals(17, api.getErrorCode());
        assertFalse(api.open(encrypted, "user", 0));
        assertEquals(19, api.getErrorCode());
        MemoryStream signed = new MemoryStream();
        try (Provider provider = new Provider(); Document document = Document.open(new MemoryStream(pdf(true)))) {
            new Signer().sign(document, provider.createSignatureFromCertificate(
                    new MemoryStream(Server.shared().issue("Signer").pkcs12("secret")), "secret"), signed).close();
        }
        // The signed PDF/A file is refused at open() with the same code 19.
        assertFalse(api.open(signed.toByteArray(), null, 0));
        assertEquals(19, api.getErrorCode());
    }
}
