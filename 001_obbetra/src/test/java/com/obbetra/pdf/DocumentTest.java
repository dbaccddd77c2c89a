/*
 * Opens PDFs built in memory with PDFBox through Document.open and checks what Document reports:
 * page count, conformance, permissions, signature state and signature fields. Each test first
 * writes the PDDocument to bytes, so Document always reads a serialized file. Every Document is
 * closed by try-with-resources, and one test checks the behaviour once close has run.
 */
package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.Pdfs;
import com.obbetra.geometry.units.Rectangle;
import java.util.EnumSet;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;

class DocumentTest {

    @Test
    void opensAPdfAndReadsItsProperties() throws Exception {
        PDDocument pdf = Pdfs.text(2);
        // Pinning the header version makes the expected conformance the plain PDF 1.7 value.
        pdf.setVersion(1.7f);
        try (Document document = Document.open(Pdfs.stream(Pdfs.bytes(pdf)))) {
            assertEquals(2, document.getPageCount());
            assertEquals(Conformance.parse("PDF 1.7"), document.getConformance());
            // An unencrypted file reports null permissions rather than an empty set.
            assertNull(document.getPermissions());
            assertFalse(document.getIsSigned());
            assertFalse(document.getIsLinearized());
            assertEquals(XfaType.NO_XFA, document.getXfa());
            assertTrue(document.getSignatureFields().isEmpty());
            assertNotNull(document.getMetadata());
        }
    }

    @Test
    void encryptedPdfNeedsItsPassword() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        // AccessPermission(0) starts with nothing granted and only print and fill-in are set, so
        // exactly PRINT and FILL_FORMS must come back.
        AccessPermission access = new AccessPermission(0);
        access.setCanPrint(true);
        access.setCanFillInForm(true);
        pdf.protect(new StandardProtectionPolicy("owner", "user", access));
        byte[] bytes = Pdfs.bytes(pdf);

        try (Document document = Document.open(Pdfs.stream(bytes), "user")) {
            EnumSet<Permission> permissions = document.getPermissions();
            assertEquals(EnumSet.of(Permission.PRINT, Permission.FILL_FORMS), permissions);
        }
        // A wrong password and a missing password both end in PasswordException, not
        // CorruptException.
        assertThrows(PasswordException.class, () -> Document.open(Pdfs.stream(bytes), "wrong"));
        assertThrows(PasswordException.class, () -> Document.open(Pdfs.stream(bytes)));
    }

    @Test
    void bytesThatAreNotAPdfAreCorrupt() {
        assertThrows(CorruptException.class, () -> Document.open(Pdfs.stream("no PDF here".getBytes())));
    }

    @Test
    void pdfAClaimInTheMetadataIsTheConformance() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        // The expected conformance comes from the PDF/A claim in the metadata; nothing here
        // validates the file against that claim.
        Pdfs.claimPdfA(pdf, 2, "B");

        try (Document document = Document.open(Pdfs.stream(Pdfs.bytes(pdf)))) {
            assertEquals(Conformance.parse("PDF/A-2b"), document.getConformance());
        }
    }

    @Test
    void unsignedSignatureFieldIsListed() throws Exception {
        PDDocument pdf = Pdfs.text(2);
        PDAcroForm form = new PDAcroForm(pdf);
        pdf.getDocumentCatalog().setAcroForm(form);
        PDSignatureField field = new PDSignatureField(form);
        field.setPartialName("Approval");
        PDAnnotationWidget widget = field.getWidgets().get(0);
        // PDRectangle takes x, y, width and height, so the widget spans 100 to 250 across and 200
        // to 250 up. Rectangle is expected to hold the same four numbers.
        widget.setRectangle(new PDRectangle(100, 200, 150, 50));
        // The widget points to the page and is also on that page's annotation list. Page index 1
        // is reported as page number 2 because page numbers are one-based.
        widget.setPage(pdf.getPage(1));
        pdf.getPage(1).getAnnotations().add(widget);
        form.getFields().add(field);

        try (Document document = Document.open(Pdfs.stream(Pdfs.bytes(pdf)))) {
            SignatureFieldList fields = document.getSignatureFields();
            assertEquals(1, fields.size());
            SignatureField signatureField = fields.get(0);
            assertTrue(signatureField instanceof UnsignedSignatureField);
            assertEquals("Approval", signatureField.getFieldName());
            assertEquals(2, signatureField.getPageNumber());
            assertEquals(new Rectangle(100, 200, 150, 50), signatureField.getBoundingBox());
            assertEquals(signatureField, fields.get(0));
            assertTrue(fields.contains(signatureField));
            // The list is read-only, and an index past the end throws IllegalArgumentException
            // rather than IndexOutOfBoundsException.
            assertThrows(UnsupportedOperationException.class, () -> fields.add(0, signatureField));
            assertThrows(IllegalArgumentException.class, () -> fields.get(1));
            // A signature field that holds no signature does not make the document signed.
            assertFalse(document.getIsSigned());
        }
    }

    @Test
    void callsAfterCloseAreRefused() throws Exception {
        Document document = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))));
        document.close();
        assertThrows(IllegalStateException.class, document::getPageCount);
        // A second close is allowed and throws nothing.
        document.close();
    }
}
