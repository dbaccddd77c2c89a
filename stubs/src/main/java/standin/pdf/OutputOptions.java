// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin.pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import standin.Failure;
import standin.Obj;
import standin.Project;

/**
 * Stand-in for a com.obbetra.pdf.OutputOptions: how every writer of a PDF saves its output. Type 0;
 * the signer's options (standin.sign.OutputOptions) extend it.
 */
public class OutputOptions extends Obj {

    /** The bits of /P that ISO 32000-1 (table 22) reserves and that are set: 7-8 and 13-32. */
    private static final int RESERVED_PERMISSION_BITS = 0xFFFFF0C0;

    private Encryption encryption;

    public OutputOptions() {
    }

    @Override
    public int getType() {
        return 0;
    }

    public Encryption getEncryptionNative() {
        return encryption;
    }

    public boolean setEncryptionNative(Encryption encryption, Object wrapper) {
        this.encryption = encryption;
        return true;
    }

    public Encryption encryption() {
        return encryption;
    }

    /**
     * Saves a document as these options say (encrypted with the options' encryption, or not
     * encrypted at all), writes it to the caller's stream and returns the written document, which
     * keeps its own copy of the bytes. Options may be null: no encryption.
     */
    public static Document write(PDDocument document, OutputOptions options, Object stream) {
        byte[] bytes = save(document, options == null ? null : options.encryption);
        Project.write(stream, bytes);
        return new Document(bytes, options == null || options.encryption == null ? null : options.encryption.userPassword());
    }

    /**
     * Saves a document, encrypted with the given encryption (AES-256) or not encrypted, with object
     * streams unless it is below PDF 1.5 or claims PDF/A-1.
     */
    public static byte[] save(PDDocument document, Encryption encryption) {
        try {
            if (encryption == null) {
                document.setAllSecurityToBeRemoved(true);
            } else {
                StandardProtectionPolicy policy = new StandardProtectionPolicy(encryption.ownerPassword(),
                        encryption.userPassword(), new AccessPermission(encryption.permissions() | RESERVED_PERMISSION_BITS));
                policy.setEncryptionKeyLength(256);
                document.protect(policy);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Object and cross-reference streams came with PDF 1.5; PDF/A-1 rests on PDF 1.4.
            int conformance = Document.conformance(document, new byte[0]);
            boolean pdf14 = document.getVersion() < 1.5f || conformance == 0x1401 || conformance == 0x1402;
            document.save(out, pdf14 ? CompressParameters.NO_COMPRESSION : CompressParameters.DEFAULT_COMPRESSION);
            return out.toByteArray();
        } catch (IOException e) {
            throw new Failure(Failure.IO, e.getMessage(), e);
        }
    }
}
