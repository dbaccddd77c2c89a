/*
 * Wraps the input PDF and the PKCS#12 file in MemoryStreams, then opens a built-in crypto Provider
 * and the document together. It builds a signature configuration from the certificate and
 * password, and lets Signer write the signed PDF into a fresh MemoryStream. Those bytes are
 * written to the output file, and the last signature field of the returned document is printed as
 * the new signature. Corrupt input or a wrong password exits with status 1, and too few arguments
 * exits with status 2.
 */
package com.obbetra.examples;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.crypto.providers.builtin.SignatureConfiguration;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.SignedSignatureField;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Example: signs a PDF with the private key of a PKCS#12 file (an invisible signature in a new
 * field). Given a time-stamp URL, the signature gets a time-stamp from that authority.
 *
 * Usage: SignDocument input.pdf output.pdf certificate.p12 password [timestamp-url]
 */
public class SignDocument {

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.err.println("Usage: SignDocument input.pdf output.pdf certificate.p12 password [timestamp-url]");
            System.exit(2);
        }
        MemoryStream input;
        MemoryStream certificate;
        try (InputStream in = new FileInputStream(args[0]); InputStream p12 = new FileInputStream(args[2])) {
            input = new MemoryStream(in);
            certificate = new MemoryStream(p12);
        }
        // Resources close in reverse order, so the document closes before the provider.
        try (Provider provider = new Provider(); Document document = Document.open(input)) {
            SignatureConfiguration signature = provider.createSignatureFromCertificate(certificate, args[3]);
            if (args.length > 4) {
                // Time-stamping needs both steps: the URL is set on the provider and the
                // configuration asks for a time-stamp. Both happen only when a fifth argument is
                // given.
                provider.setTimestampUrl(URI.create(args[4]));
                signature.setAddTimestamp(true);
            }
            MemoryStream output = new MemoryStream();
            try (Document signed = new Signer().sign(document, signature, output)) {
                // The file is written while the signed document is still open, inside its try
                // block.
                Files.write(Path.of(args[1]), output.toByteArray());
                // The new signature is taken to be the last field in the list. The cast throws
                // ClassCastException if that field is not a SignedSignatureField.
                SignedSignatureField field = (SignedSignatureField) signed.getSignatureFields().get(signed.getSignatureFields().size() - 1);
                System.out.println("Signed " + args[1] + ": field " + field.getFieldName() + ", signed by " + field.getName()
                        + " on " + field.getDate());
            }
        } catch (CorruptException e) {
            // Either input can raise CorruptException here, so the message names both.
            System.err.println("The PDF or the PKCS#12 file is corrupt: " + e.getMessage());
            System.exit(1);
        } catch (PasswordException e) {
            System.err.println("The password is wrong: " + e.getMessage());
            System.exit(1);
        }
    }
}
