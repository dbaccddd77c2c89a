/*
 * Wraps the PDF file in a MemoryStream, closes the file, then opens the document with the optional
 * password and prints its properties and signature fields. The Document is closed by
 * try-with-resources. A corrupt file or a wrong password prints a message and exits with status 1,
 * other failures propagate out of main, and status 2 marks a missing argument.
 */
package com.obbetra.examples;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.SignatureField;
import com.obbetra.pdf.SignedSignatureField;
import com.obbetra.sys.MemoryStream;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Example: opens the PDF given on the command line and prints its page count, conformance,
 * permissions, whether it is signed, and its signature fields.
 *
 * Usage: DocumentInfo file.pdf [password]
 */
public class DocumentInfo {

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: DocumentInfo file.pdf [password]");
            System.exit(2);
        }
        MemoryStream stream;
        // The file stream closes when this block ends, before Document.open is called.
        try (InputStream in = new FileInputStream(args[0])) {
            stream = new MemoryStream(in);
        }
        // Without a second argument, null is passed as the password.
        try (Document document = Document.open(stream, args.length > 1 ? args[1] : null)) {
            System.out.println("Pages:       " + document.getPageCount());
            System.out.println("Conformance: " + document.getConformance());
            // A null permission set is printed as "not encrypted" rather than as null.
            System.out.println("Permissions: " + (document.getPermissions() == null ? "not encrypted" : document.getPermissions()));
            System.out.println("Signed:      " + document.getIsSigned());
            for (SignatureField field : document.getSignatureFields()) {
                System.out.println("Field " + field.getFieldName() + ": " + field.getClass().getSimpleName()
                        + ", page " + field.getPageNumber() + ", box " + field.getBoundingBox());
                // Only signed fields have a signer name, date and revision; other fields print
                // just the common line.
                if (field instanceof SignedSignatureField) {
                    SignedSignatureField signed = (SignedSignatureField) field;
                    System.out.println("  signed by " + signed.getName() + " on " + signed.getDate()
                            + (signed.getRevision().getIsLatest() ? ", latest revision" : ""));
                }
            }
        } catch (CorruptException e) {
            System.err.println("The file is corrupt: " + e.getMessage());
            System.exit(1);
        } catch (PasswordException e) {
            System.err.println("The password is wrong: " + e.getMessage());
            System.exit(1);
        }
    }
}
