// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin.pdf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.xml.DomXmpParser;
import standin.Failure;
import standin.ListObj;
import standin.Obj;
import standin.Project;

/**
 * Stand-in for a com.obbetra.pdf.Document: the bytes it was opened from and their PDFBox model.
 * Every operation that writes a PDF returns a new Document of the bytes it wrote.
 */
public class Document extends Obj {

    private final byte[] bytes;
    private final String password;
    private final PDDocument document;
    private ListObj signatureFields;
    private final Obj metadata = new Obj();

    /**
     * Opens a document.
     *
     * @throws Failure 16 for bytes that are not a PDF, 17 for a wrong password, 19 for an
     *         unsupported security handler
     */
    public Document(byte[] bytes, String password) {
        this.bytes = bytes;
        this.password = password;
        this.document = load(bytes, password);
    }

    /** Loads a new PDFBox model of PDF bytes, for reading or for changing. */
    public static PDDocument load(byte[] bytes, String password) {
        try {
            PDDocument document = Loader.loadPDF(bytes, password == null ? "" : password);
            // The parser accepts much that is not a PDF at all; a PDF has a catalog with pages.
            if (document.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PAGES) == null) {
                document.close();
                throw new Failure(Failure.CORRUPT, "The file is not a PDF document.");
            }
            return document;
        } catch (InvalidPasswordException e) {
            throw new Failure(Failure.PASSWORD, "The password is not valid for this document.", e);
        } catch (IOException e) {
            if (String.valueOf(e.getMessage()).contains("security handler"))
                throw new Failure(Failure.UNSUPPORTED_FEATURE, e.getMessage(), e);
            throw new Failure(Failure.CORRUPT, e.getMessage(), e);
        }
    }

    public static Document openNative(Object stream, String password) {
        return new Document(Project.read(stream), password);
    }

    /** The bytes the document was opened from. */
    public byte[] bytes() {
        return bytes;
    }

    /** The password it was opened with, or null. */
    public String password() {
        return password;
    }

    /** The PDFBox model, for reading only. */
    public PDDocument document() {
        return document;
    }

    /** A new PDFBox model of the same bytes, which the caller may change and must close. */
    public PDDocument copy() {
        return load(bytes, password);
    }

    /** Type 0: a plain Document (sign.PreparedDocument overrides it). */
    @Override
    public int getType() {
        return 0;
    }

    public Integer getConformanceNative() {
        return conformance(document, bytes);
    }

    /**
     * The document's conformance code: its PDF/A claim in the XMP metadata where that is one of
     * the table's, else its PDF version.
     */
    public static int conformance(PDDocument document, byte[] bytes) {
        try {
            if (document.getDocumentCatalog().getMetadata() != null) {
                XMPMetadata xmp = new DomXmpParser().parse(document.getDocumentCatalog().getMetadata().toByteArray());
                PDFAIdentificationSchema pdfa = xmp.getPDFAIdentificationSchema();
                if (pdfa != null && pdfa.getPart() != null && pdfa.getConformance() != null) {
                    int code = pdfaConformance(pdfa.getPart(), pdfa.getConformance());
                    if (code != 0)
                        return code;
                }
            }
        } catch (Exception e) {
            // metadata that cannot be parsed holds no claim
        }
        float version = Math.max(document.getDocument().getVersion(), headerVersion(bytes));
        String catalogVersion = document.getDocumentCatalog().getCOSObject().getNameAsString(COSName.VERSION);
        if (catalogVersion != null) {
            try {
                version = Math.max(version, Float.parseFloat(catalogVersion));
            } catch (NumberFormatException e) {
                // keep the header's version
            }
        }
        int tenths = Math.round(version * 10);
        return tenths >= 20 ? 0x2000 : 0x1000 + (Math.max(0, Math.min(7, tenths - 10)) << 8);
    }

    /** The code of PDF/A-part with a level letter, 0 where the table has none. */
    public static int pdfaConformance(int part, String level) {
        int levelValue = "BUA".indexOf(level.toUpperCase()) + 1;
        switch (part) {
        case 1:
            return levelValue == 1 ? 0x1401 : levelValue == 3 ? 0x1402 : 0;
        case 2:
            return levelValue > 0 ? 0x1700 + levelValue : 0;
        case 3:
            return levelValue > 0 ? 0x1710 + levelValue : 0;
        default:
            return 0;
        }
    }

    private static float headerVersion(byte[] bytes) {
        String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
        int index = head.indexOf("%PDF-");
        try {
            return index < 0 ? 0 : Float.parseFloat(head.substring(index + 5, index + 8));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public int getPageCountNative() {
        return document.getNumberOfPages();
    }

    /** The /P bits of an encrypted document, null for one that is not encrypted. */
    public Integer getPermissionsNative() {
        if (!document.isEncrypted())
            return null;
        return document.getEncryption().getPermissions();
    }

    public boolean getIsLinearizedNative() {
        String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
        return head.contains("/Linearized");
    }

    public boolean getIsSignedNative() {
        try {
            return !document.getSignatureDictionaries().isEmpty();
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** 0 no XFA, 1 XFA that needs rendering (dynamic), 2 XFA that is rendered (static). */
    public int getXfaNative() {
        PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
        if (form == null || !form.hasXFA())
            return 0;
        return document.getDocumentCatalog().getCOSObject().getBoolean(COSName.getPDFName("NeedsRendering"), false) ? 1 : 2;
    }

    public synchronized ListObj getSignatureFieldsNative() {
        if (signatureFields == null) {
            List<SignatureField> fields = new ArrayList<>();
            PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
            if (form != null) {
                COSDictionary perms = document.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
                COSDictionary docMdp = perms == null ? null : perms.getCOSDictionary(COSName.getPDFName("DocMDP"));
                for (PDField field : form.getFieldTree()) {
                    if (field instanceof PDSignatureField)
                        fields.add(new SignatureField(this, (PDSignatureField) field, docMdp));
                }
            }
            signatureFields = new ListObj(fields, true);
        }
        return signatureFields;
    }

    public Obj getMetadataNative() {
        return metadata;
    }

    @Override
    public boolean close() {
        try {
            document.close();
        } catch (IOException e) {
            // the model holds no file, nothing is lost
        }
        return super.close();
    }
}
