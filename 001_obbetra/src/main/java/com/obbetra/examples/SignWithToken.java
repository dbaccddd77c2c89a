/*
 * Loads a PKCS#11 module from the given library path, takes its single device, and opens a session
 * with the PIN, listing every certificate the session returns. The signing key is chosen by
 * certificate name, and an optional time-stamp URL is set on the session. Signer then writes the
 * signed PDF to a MemoryStream, whose bytes go to the output file. Module, document, session and
 * signed document are nested in try-with-resources, so the signed document closes first, then the
 * session, and the module last.
 */
package com.obbetra.examples;

import com.obbetra.crypto.providers.Certificate;
import com.obbetra.crypto.providers.pkcs11.Device;
import com.obbetra.crypto.providers.pkcs11.Module;
import com.obbetra.crypto.providers.pkcs11.Session;
import com.obbetra.crypto.providers.pkcs11.SignatureConfiguration;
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
 * Example: signs a PDF with a private key on a PKCS#11 token (an invisible signature in a new
 * field), chosen by the name of its certificate. Given a time-stamp URL, the signature gets a
 * time-stamp from that authority.
 *
 * Usage: SignWithToken library.so pin certificate-name input.pdf output.pdf [timestamp-url]
 */
public class SignWithToken {

    public static void main(String[] args) throws Exception {
        if (args.length < 5) {
            System.err.println("Usage: SignWithToken library.so pin certificate-name input.pdf output.pdf [timestamp-url]");
            System.exit(2);
        }
        MemoryStream input;
        try (InputStream in = new FileInputStream(args[3])) {
            input = new MemoryStream(in);
        }
        try (Module module = Module.load(args[0]); Document document = Document.open(input)) {
            Device device = module.getDevices().getSingle();
            System.out.println("Device: " + device.getDescription() + " (" + device.getManufacturerID() + ")");
            // Signing happens inside this block, so the session is still open while Signer runs.
            try (Session session = device.createSession(args[1])) {
                // The listing shows which names can be given as certificate-name and which
                // certificates report a private key.
                for (Certificate certificate : session.getCertificates())
                    System.out.println("  certificate " + certificate.getName() + ", issued by " + certificate.getIssuer()
                            + (certificate.getHasPrivateKey() ? ", with private key" : ""));
                // args[2] selects the certificate by name within this session.
                SignatureConfiguration signature = session.createSignatureFromName(args[2]);
                if (args.length > 5) {
                    // The time-stamp URL is set on the session here, not on a provider as in the
                    // PKCS#12 example.
                    session.setTimestampUrl(URI.create(args[5]));
                    signature.setAddTimestamp(true);
                }
                MemoryStream output = new MemoryStream();
                try (Document signed = new Signer().sign(document, signature, output)) {
                    Files.write(Path.of(args[4]), output.toByteArray());
                    // The last signature field is taken as the one just added and cast to
                    // SignedSignatureField.
                    SignedSignatureField field = (SignedSignatureField) signed.getSignatureFields().get(signed.getSignatureFields().size() - 1);
                    System.out.println("Signed " + args[4] + ": field " + field.getFieldName() + ", signed by " + field.getName()
                            + " on " + field.getDate());
                }
            }
        }
    }
}
