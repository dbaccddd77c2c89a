// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin.pdf;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import standin.Dispatcher;
import standin.Failure;
import standin.Obj;
import standin.Project;
import standin.sign.Cms;

/**
 * Stand-in for a signature field of a document (com.obbetra.pdf.SignatureField and its
 * subclasses). Its class follows ../shared/CONTRACT.md: no /V unsigned; a /DocTimeStamp or
 * ETSI.RFC3161 value a document time-stamp; a value referenced from the catalog's /Perms /DocMDP a
 * certification signature; else a document signature.
 */
public class SignatureField extends Obj {

    public enum Kind { UNSIGNED, DOCUMENT_SIGNATURE, CERTIFICATION_SIGNATURE, DOCUMENT_TIMESTAMP }

    private final Kind kind;
    private final int pageNumber;
    private final PDSignature signature;
    private final Document document;
    private Revision revision;

    SignatureField(Document document, PDSignatureField field, COSDictionary docMdp) {
        this.document = document;
        this.signature = field.getSignature();
        COSDictionary value = signature == null ? null : signature.getCOSObject();
        if (value == null)
            kind = Kind.UNSIGNED;
        else if (COSName.DOC_TIME_STAMP.equals(value.getCOSName(COSName.TYPE))
                || "ETSI.RFC3161".equals(signature.getSubFilter()))
            kind = Kind.DOCUMENT_TIMESTAMP;
        else if (docMdp != null && docMdp == value)
            kind = Kind.CERTIFICATION_SIGNATURE;
        else
            kind = Kind.DOCUMENT_SIGNATURE;

        List<PDAnnotationWidget> widgets = field.getWidgets();
        PDAnnotationWidget widget = widgets.isEmpty() ? null : widgets.get(0);
        PDRectangle rect = widget == null ? null : widget.getRectangle();
        with("FieldName", field.getFullyQualifiedName());
        with("BoundingBox", rect == null ? null
                : Project.make("com.obbetra.geometry.units.Rectangle", (double) rect.getLowerLeftX(),
                        (double) rect.getLowerLeftY(), (double) rect.getWidth(), (double) rect.getHeight()));
        pageNumber = widget == null ? 0 : pageOf(document, widget);
        if (signature != null) {
            // Without /Name the signer is the common name of the CMS signer's certificate (the
            // TSA's for a document time-stamp).
            String name = signature.getName();
            with("Name", name != null ? name : Cms.signerName(contents()));
            Calendar date = signature.getSignDate();
            with("Date", date == null ? null
                    : OffsetDateTime.ofInstant(date.toInstant(), ZoneOffset.ofTotalSeconds(date.getTimeZone().getOffset(date.getTimeInMillis()) / 1000)));
        }
        if (kind == Kind.CERTIFICATION_SIGNATURE)
            with("Permissions", mdpPermissions(value));
    }

    /** The signature's /Contents as the file holds it; empty where the byte range is not valid. */
    private byte[] contents() {
        try {
            return signature.getContents(document.bytes());
        } catch (IOException | RuntimeException e) {
            return new byte[0];
        }
    }

    private static int pageOf(Document document, PDAnnotationWidget widget) {
        PDPage page = widget.getPage();
        int index = page == null ? -1 : document.document().getPages().indexOf(page);
        for (int i = 0; index < 0 && i < document.document().getNumberOfPages(); i++) {
            COSArray annots = document.document().getPage(i).getCOSObject().getCOSArray(COSName.ANNOTS);
            for (int k = 0; annots != null && k < annots.size(); k++) {
                if (annots.getObject(k) == widget.getCOSObject())
                    index = i;
            }
        }
        return index + 1;
    }

    /** The /P of the DocMDP transform parameters of a certification signature; 2 where none is given. */
    private static int mdpPermissions(COSDictionary value) {
        COSArray references = value.getCOSArray(COSName.getPDFName("Reference"));
        for (int i = 0; references != null && i < references.size(); i++) {
            COSBase reference = references.getObject(i);
            if (reference instanceof COSDictionary) {
                COSDictionary params = ((COSDictionary) reference).getCOSDictionary(COSName.getPDFName("TransformParams"));
                if (params != null)
                    return params.getInt(COSName.P, 2);
            }
        }
        return 2;
    }

    public Kind kind() {
        return kind;
    }

    public PDSignature signature() {
        return signature;
    }

    /**
     * Asked by SignatureField: 1 unsigned, 4 document signature, 5 certification, 6 document
     * time-stamp; asked by SignedSignatureField: 2, 3 and 4 for the signed ones.
     */
    @Override
    public int getType() {
        boolean signedOnly = Dispatcher.caller().getSimpleName().equals("SignedSignatureField");
        switch (kind) {
        case UNSIGNED:
            return 1;
        case DOCUMENT_SIGNATURE:
            return signedOnly ? 2 : 4;
        case CERTIFICATION_SIGNATURE:
            return signedOnly ? 3 : 5;
        default:
            return signedOnly ? 4 : 6;
        }
    }

    /** The 1-based page of the field's widget; 0 with code 5 where it is on no page. */
    public int getPageNumberNative() {
        if (pageNumber == 0)
            throw new Failure(Failure.NOT_FOUND, "The signature field is not on a page.");
        return pageNumber;
    }

    /** The revision that the signature signed: the bytes up to the end of its byte range. */
    public synchronized Obj getRevisionNative() {
        if (revision != null)
            return revision;
        int[] range = signature == null ? null : signature.getByteRange();
        byte[] bytes = document.bytes();
        if (range == null || range.length != 4 || (long) range[2] + range[3] > bytes.length)
            throw new Failure(Failure.CORRUPT, "The signature's byte range is not valid.");
        int end = range[2] + range[3];
        String rest = new String(bytes, end, bytes.length - end, StandardCharsets.ISO_8859_1);
        revision = new Revision(java.util.Arrays.copyOf(bytes, end), !rest.contains("%%EOF"));
        return revision;
    }

    /** One revision of a signed document. */
    public static class Revision extends Obj {
        private final byte[] bytes;

        Revision(byte[] bytes, boolean latest) {
            this.bytes = bytes;
            with("IsLatest", latest);
        }

        public boolean writeNative(Object stream) {
            Project.write(stream, bytes);
            return true;
        }
    }
}
