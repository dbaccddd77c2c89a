/*
 * Checks that the Encryption set on OutputOptions reaches the PDF written by the image-to-PDF
 * Converter. write converts a 20 by 10 pixel PNG, and the tests reopen the resulting bytes through
 * Document and directly through PDFBox to check passwords and permission bits.
 */
package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.PasswordException;
import com.obbetra.Pdfs;
import com.obbetra.image.Images;
import com.obbetra.image2pdf.Converter;
import com.obbetra.image2pdf.profiles.Default;
import com.obbetra.sys.MemoryStream;
import java.util.EnumSet;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.jupiter.api.Test;

class EncryptionTest {

    /** Writes an image converted to PDF with these options; returns the bytes written. */
    static byte[] write(OutputOptions options) throws Exception {
        MemoryStream out = new MemoryStream();
        // The bytes are taken only after both the image and the output Document have closed.
        try (com.obbetra.image.Document image = Images.open(Images.file("png", Images.image(20, 10)));
                Document pdf = new Converter().convert(image, out, new Default(), options)) {
            assertEquals(1, pdf.getPageCount());
        }
        return out.toByteArray();
    }

    @Test
    void encryptedOutputNeedsItsPassword() throws Exception {
        OutputOptions options = new OutputOptions();
        options.setEncryption(new Encryption("owner", "user", EnumSet.of(Permission.PRINT, Permission.COPY)));
        byte[] pdf = write(options);
        try (Document document = Document.open(Pdfs.stream(pdf), "user")) {
            assertEquals(EnumSet.of(Permission.PRINT, Permission.COPY), document.getPermissions());
        }
        try (PDDocument document = Loader.loadPDF(pdf, "user")) {
            // The raw permission word is the reserved mask ORed with 4 and 16, the bits for the
            // two permissions granted here.
            assertEquals(0xFFFFF0C0 | 4 | 16, document.getEncryption().getPermissions()); // reserved bits set
        }
        assertThrows(PasswordException.class, () -> Document.open(Pdfs.stream(pdf), "wrong"));
        assertThrows(PasswordException.class, () -> Document.open(Pdfs.stream(pdf)));
    }

    @Test
    void changedEncryptionIsWhatTheOutputGets() throws Exception {
        // Encryption takes the owner password, the user password and the permissions, in that
        // order.
        Encryption encryption = new Encryption("", "user", EnumSet.noneOf(Permission.class));
        assertEquals("user", encryption.getUserPassword());
        OutputOptions options = new OutputOptions();
        options.setEncryption(encryption);
        // OutputOptions keeps the Encryption by reference, so changes made after setEncryption
        // show through getEncryption and in the output. setPermissions replaces the owner password
        // together with the permissions.
        encryption.setUserPassword("");
        encryption.setPermissions("owner", EnumSet.of(Permission.ASSEMBLE));
        assertEquals("owner", options.getEncryption().getOwnerPassword());
        // Once the user password is cleared, the output opens with no password argument and
        // reports only ASSEMBLE.
        try (Document document = Document.open(Pdfs.stream(write(options)))) {
            assertEquals(EnumSet.of(Permission.ASSEMBLE), document.getPermissions());
        }
        // Setting null removes encryption, and the next output reports null permissions.
        options.setEncryption(null);
        assertNull(options.getEncryption());
        try (Document document = Document.open(Pdfs.stream(write(options)))) {
            assertNull(document.getPermissions());
        }
    }
}
