// Part of the stand-in for the native libraries: the signer.
package standin.sign;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.Function;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Hex;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpSerializer;
import standin.Failure;
import standin.Listeners;
import standin.Obj;
import standin.Project;
import standin.crypto.providers.Provider;
import standin.pdf.Document;
import standin.pdf.Encryption;

/**
 * Stand-in for a com.obbetra.sign.Signer. Each operation takes the input as its output options
 * leave it (signatures removed; encryption applied where no signature holds the document;
 * validation information added for existing signatures), appends its change as an incremental
 * update so that earlier signatures stay valid, writes the result to the output stream and returns
 * it as a new document. Warnings go to the registered handlers: 1 PDF/A removed, 2 encryption of
 * a signed document unchanged, 3 validation information failed.
 */
public class Signer extends Obj {

    private static final String TIMESTAMP = "ETSI.RFC3161";

    private final Listeners handlers = new Listeners();

    /** The document bytes that an operation updates, and their password. */
    private record Input(byte[] bytes, String password) {
    }

    public Signer() {
    }

    public long addWarningHandlerNative(Object handler) {
        return handlers.add(handler);
    }

    public boolean removeWarningHandlerNative(long context) {
        return handlers.remove(context);
    }

    /** Calls every handler's warningHandler(message, WarningCategory, context) with this category. */
    public void warn(int category, String message) {
        handlers.call("warningHandler", message, Project.enumValue("com.obbetra.sign.WarningCategory", category), null);
    }

    public Document signNative(Document document, Object d, SignatureConfiguration configuration, Object c, Object stream,
            standin.pdf.OutputOptions options, Object o) {
        return signed(prepare(document, options, false), configuration, null, stream);
    }

    /** As sign, with DocMDP permissions (default 2, form filling); a signed document refuses with code 23. */
    public Document certifyNative(Document document, Object d, SignatureConfiguration configuration, Object c, Object stream,
            MdpPermissionOptions permissions, Object p, standin.pdf.OutputOptions options, Object o) {
        return signed(prepare(document, options, true), configuration, permissions == null ? 2 : permissions.permissions(), stream);
    }

    /** A document time-stamp: the TSA's token over the byte range, in the configuration's field or a new one. */
    public Document addTimestampNative(Document document, Object d, TimestampConfiguration configuration, Object c, Object stream,
            standin.pdf.OutputOptions options, Object o) {
        String url = configuration.timestampUrl();
        if (url == null)
            throw new IllegalStateException("The provider has no time-stamp URL.");
        int hash = (Integer) configuration.get("HashAlgorithm");
        Input input = prepare(document, options, false);
        byte[] bytes = update(input, TIMESTAMP, (String) configuration.get("FieldName"), null, null, 16384,
                content -> Remote.timestamp(url, hash, Cms.digest(hash, content)));
        return write(stream, bytes, input.password());
    }

    /** An empty signature field with the options' bounding box; a name in use refuses with code 22. */
    public Document addSignatureFieldNative(Document document, Object d, SignatureFieldOptions options, Object f, Object stream,
            standin.pdf.OutputOptions outputOptions, Object o) {
        Input input = prepare(document, outputOptions, false);
        try (PDDocument pdf = Document.load(input.bytes(), input.password())) {
            modifiable(pdf);
            PDAcroForm form = pdf.getDocumentCatalog().getAcroForm(null);
            if (form == null) {
                form = new PDAcroForm(pdf);
                pdf.getDocumentCatalog().setAcroForm(form);
            }
            String name = options.fieldName();
            if (name != null && form.getField(name) != null)
                throw new Failure(Failure.EXISTS, "A field named " + name + " exists already.");
            Appearance box = options.boundingBox();
            PDPage page = pdf.getPage(box.page(pdf.getNumberOfPages()) - 1);
            PDSignatureField field = new PDSignatureField(form);
            if (name != null)
                field.setPartialName(name);
            PDAnnotationWidget widget = field.getWidgets().get(0);
            widget.setRectangle(box.rectangle(page.getCropBox()));
            widget.setPage(page);
            widget.setPrinted(true);
            appearance(pdf, widget);
            List<PDAnnotation> annotations = page.getAnnotations();
            annotations.add(widget);
            page.setAnnotations(annotations);
            form.getFields().add(field);
            pdf.getDocumentCatalog().getCOSObject().setNeedToBeUpdated(true);
            form.getCOSObject().setNeedToBeUpdated(true);
            page.getCOSObject().setNeedToBeUpdated(true);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            pdf.saveIncremental(out);
            return write(stream, out.toByteArray(), input.password());
        } catch (IOException e) {
            throw new Failure(Failure.IO, e.getMessage(), e);
        }
    }

    /** A signature whose /Contents is a zero placeholder of the configuration's size, for signPreparedSignature. */
    public PreparedDocument addPreparedSignatureNative(Document document, Object d, SignatureConfiguration configuration, Object c,
            Object stream, standin.pdf.OutputOptions options, Object o) {
        Input input = prepare(document, options, false);
        byte[] bytes = update(input, configuration.subFilter(), configuration.fieldName(), configuration.signerName(), null,
                configuration.contentsSize(), content -> new byte[0]);
        Project.write(stream, bytes);
        return new PreparedDocument(bytes, input.password());
    }

    /** Puts the configuration's CMS into the document's placeholder; every other byte stays. Too large: code 3. */
    public Document signPreparedSignatureNative(Document document, Object d, SignatureConfiguration configuration, Object c, Object stream) {
        byte[] bytes = document.bytes().clone();
        int[] range = placeholder(document.document()).getByteRange();
        byte[] hex = Hex.getBytes(configuration.cms(signedContent(bytes, range), this));
        if (hex.length > range[2] - range[1] - 2)
            throw new IllegalArgumentException("The signature (" + hex.length / 2 + " bytes) is larger than its placeholder ("
                    + (range[2] - range[1] - 2) / 2 + " bytes).");
        System.arraycopy(hex, 0, bytes, range[1] + 1, hex.length);
        if (configuration.embedsInDocument())
            bytes = Dss.add(this, bytes, document.password(), true);
        return write(stream, bytes, document.password());
    }

    /** Applies the output options (removal, encryption, validation information) and nothing else. */
    public Document processNative(Document document, Object d, Object stream, standin.pdf.OutputOptions options, Object o,
            Provider provider, Object p) {
        Input input = prepare(document, options, false);
        return write(stream, input.bytes(), input.password());
    }

    private Document signed(Input input, SignatureConfiguration configuration, Integer permissions, Object stream) {
        byte[] bytes = update(input, configuration.subFilter(), configuration.fieldName(), configuration.signerName(), permissions,
                configuration.contentsSize(), content -> configuration.cms(content, this));
        if (configuration.embedsInDocument())
            bytes = Dss.add(this, bytes, input.password(), true);
        return write(stream, bytes, input.password());
    }

    private static Document write(Object stream, byte[] bytes, String password) {
        Project.write(stream, bytes);
        return new Document(bytes, password);
    }

    /**
     * The input as the output options leave it. Removing signatures, or encrypting or decrypting a
     * document that holds none, rewrites it (a PDF/A document that gets encrypted loses its claim,
     * with a warning); a signed document keeps its encryption (with a warning where the options ask
     * for another). Then validation information for the latest or all signatures goes to its DSS.
     */
    private Input prepare(Document document, standin.pdf.OutputOptions options, boolean certify) {
        byte[] bytes = document.bytes();
        String password = document.password();
        PDDocument model = document.document();
        OutputOptions signOptions = options instanceof OutputOptions ? (OutputOptions) options : null;
        int removal = signOptions == null ? 1 : signOptions.removeSignatures();
        boolean signed = !signatures(model).isEmpty();
        boolean removes = removal == 2 && signed || removal == 3 && model.getDocumentCatalog().getAcroForm(null) != null;
        boolean encrypts = options != null && (model.isEncrypted() || options.encryption() != null);
        if (removes || encrypts && !signed) {
            Encryption encryption = options.encryption();
            try (PDDocument pdf = document.copy()) {
                if (removes)
                    removeSignatures(pdf, removal == 3);
                if (encryption != null && (Document.conformance(pdf, bytes) & 0xFF) != 0)
                    removePdfA(pdf);
                bytes = standin.pdf.OutputOptions.save(pdf, encryption);
                password = encryption == null ? null : encryption.userPassword();
                signed = false;
            } catch (IOException e) {
                throw new Failure(Failure.IO, e.getMessage(), e);
            }
        } else if (encrypts) {
            warn(2, "The document is signed: its encryption is left unchanged.");
        }
        if (certify && signed)
            throw new Failure(Failure.PERMISSION, "A document that holds a signature cannot be certified.");
        int validation = signOptions == null ? 1 : signOptions.addValidationInformation();
        if (validation != 1 && signed)
            bytes = Dss.add(this, bytes, password, validation == 2);
        return new Input(bytes, password);
    }

    private static List<PDSignature> signatures(PDDocument pdf) {
        try {
            return pdf.getSignatureDictionaries();
        } catch (RuntimeException e) {
            return List.of();
        }
    }

    /** Removes the signed signature fields (all signature fields where all is true), their DocMDP and the DSS. */
    private static void removeSignatures(PDDocument pdf, boolean all) throws IOException {
        PDAcroForm form = pdf.getDocumentCatalog().getAcroForm(null);
        for (PDField field : fields(form)) {
            if (!(field instanceof PDSignatureField) || !all && ((PDSignatureField) field).getSignature() == null)
                continue;
            for (PDAnnotationWidget widget : ((PDSignatureField) field).getWidgets()) {
                for (PDPage page : pdf.getPages())
                    remove(page.getCOSObject().getCOSArray(COSName.ANNOTS), widget.getCOSObject());
            }
            remove(field.getParent() == null ? form.getCOSObject().getCOSArray(COSName.FIELDS)
                    : field.getParent().getCOSObject().getCOSArray(COSName.KIDS), field.getCOSObject());
        }
        form.getCOSObject().removeItem(COSName.SIG_FLAGS);
        pdf.getDocumentCatalog().getCOSObject().removeItem(COSName.PERMS);
        pdf.getDocumentCatalog().getCOSObject().removeItem(COSName.getPDFName("DSS"));
    }

    private static List<PDField> fields(PDAcroForm form) {
        List<PDField> fields = new ArrayList<>();
        form.getFieldTree().forEach(fields::add);
        return fields;
    }

    private static void remove(COSArray array, COSBase item) {
        int index = array == null ? -1 : array.indexOfObject(item);
        if (index >= 0)
            array.remove(index);
    }

    /** Drops the PDF/A claim from the XMP metadata of a document that is going to be encrypted. */
    private void removePdfA(PDDocument pdf) throws IOException {
        try {
            XMPMetadata xmp = new DomXmpParser().parse(pdf.getDocumentCatalog().getMetadata().toByteArray());
            xmp.removeSchema(xmp.getPDFAIdentificationSchema());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            new XmpSerializer().serialize(xmp, out, true);
            pdf.getDocumentCatalog().setMetadata(new PDMetadata(pdf, new ByteArrayInputStream(out.toByteArray())));
        } catch (Exception e) {
            throw new IOException("The XMP metadata cannot be changed: " + e.getMessage(), e);
        }
        warn(1, "The output is encrypted and can no longer be PDF/A: its PDF/A claim is removed.");
    }

    /** Refuses a change to a document certified with no changes allowed, or encrypted without form filling. */
    private static void modifiable(PDDocument pdf) {
        COSDictionary perms = pdf.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.PERMS);
        COSDictionary docMdp = perms == null ? null : perms.getCOSDictionary(COSName.getPDFName("DocMDP"));
        COSArray references = docMdp == null ? null : docMdp.getCOSArray(COSName.getPDFName("Reference"));
        for (int i = 0; references != null && i < references.size(); i++) {
            COSDictionary params = references.getObject(i) instanceof COSDictionary
                    ? ((COSDictionary) references.getObject(i)).getCOSDictionary(COSName.getPDFName("TransformParams")) : null;
            if (params != null && params.getInt(COSName.P, 2) == 1)
                throw new Failure(Failure.PERMISSION, "The document is certified with no changes allowed.");
        }
        if (pdf.isEncrypted() && !pdf.getCurrentAccessPermission().canFillInForm())
            throw new Failure(Failure.PERMISSION, "The document's permissions do not allow filling in forms and signing.");
    }

    /**
     * Adds a signature (a document time-stamp where the sub-filter is ETSI.RFC3161) as an
     * incremental update: fills the unsigned field of that name or makes a new one (of that name,
     * else the next free SignatureN), reserves size bytes and writes what contents makes of the
     * byte range's content; a larger result is signed again with room for it.
     */
    private byte[] update(Input input, String subFilter, String fieldName, String name, Integer permissions, int size,
            Function<byte[], byte[]> contents) {
        boolean timestamp = TIMESTAMP.equals(subFilter);
        while (true) {
            try (PDDocument pdf = Document.load(input.bytes(), input.password())) {
                if (!timestamp)
                    modifiable(pdf);
                PDSignature signature = new PDSignature();
                if (timestamp)
                    signature.setType(COSName.DOC_TIME_STAMP);
                else
                    signature.setSignDate(Calendar.getInstance());
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(COSName.getPDFName(subFilter));
                signature.setName(name);
                PDAcroForm form = pdf.getDocumentCatalog().getAcroForm(null);
                PDField existing = form == null || fieldName == null ? null : form.getField(fieldName);
                PDRectangle box = null;
                if (existing != null) {
                    if (!(existing instanceof PDSignatureField) || ((PDSignatureField) existing).getSignature() != null)
                        throw new Failure(Failure.EXISTS, "The field " + fieldName + " is in use.");
                    existing.getCOSObject().setItem(COSName.V, signature);
                    box = ((PDSignatureField) existing).getWidgets().get(0).getRectangle();
                }
                if (permissions != null)
                    docMdp(pdf, signature, permissions);
                SignatureOptions options = new SignatureOptions();
                options.setPreferredSignatureSize(size);
                pdf.addSignature(signature, options);
                PDSignatureField field = (PDSignatureField) fields(pdf.getDocumentCatalog().getAcroForm(null)).stream()
                        .filter(f -> f instanceof PDSignatureField && f.getCOSObject().getDictionaryObject(COSName.V) == signature.getCOSObject())
                        .findFirst().orElseThrow();
                if (existing == null && fieldName != null)
                    field.setPartialName(fieldName);
                if (box != null) {
                    PDAnnotationWidget widget = field.getWidgets().get(0);
                    widget.setRectangle(box);
                    appearance(pdf, widget);
                    widget.getCOSObject().setNeedToBeUpdated(true);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExternalSigningSupport external = pdf.saveIncrementalForExternalSigning(out);
                byte[] cms = contents.apply(external.getContent().readAllBytes());
                if (cms.length > size) {
                    size = cms.length + 4096;
                    continue;
                }
                external.setSignature(cms);
                return out.toByteArray();
            } catch (IOException e) {
                throw new Failure(Failure.IO, e.getMessage(), e);
            }
        }
    }

    /** Makes a signature the document's certification with these DocMDP permissions. */
    private static void docMdp(PDDocument pdf, PDSignature signature, int permissions) {
        COSDictionary params = new COSDictionary();
        params.setItem(COSName.TYPE, COSName.getPDFName("TransformParams"));
        params.setInt(COSName.P, permissions);
        params.setName(COSName.V, "1.2");
        COSDictionary reference = new COSDictionary();
        reference.setItem(COSName.TYPE, COSName.getPDFName("SigRef"));
        reference.setItem(COSName.getPDFName("TransformMethod"), COSName.getPDFName("DocMDP"));
        reference.setItem(COSName.getPDFName("DigestMethod"), COSName.getPDFName("SHA256"));
        reference.setItem(COSName.getPDFName("TransformParams"), params);
        COSArray references = new COSArray();
        references.add(reference);
        signature.getCOSObject().setItem(COSName.getPDFName("Reference"), references);
        COSDictionary perms = new COSDictionary();
        perms.setItem(COSName.getPDFName("DocMDP"), signature);
        pdf.getDocumentCatalog().getCOSObject().setItem(COSName.PERMS, perms);
    }

    /** An empty normal appearance the size of the widget (PDF/A wants one for every widget). */
    private static void appearance(PDDocument pdf, PDAnnotationWidget widget) {
        PDAppearanceStream stream = new PDAppearanceStream(pdf);
        PDRectangle rect = widget.getRectangle();
        stream.setBBox(new PDRectangle(rect.getWidth(), rect.getHeight()));
        PDAppearanceDictionary appearance = new PDAppearanceDictionary();
        appearance.setNormalAppearance(stream);
        widget.setAppearance(appearance);
    }

    /** The latest signature whose /Contents holds only zeros: the placeholder of a prepared signature. */
    static PDSignature placeholder(PDDocument pdf) {
        PDSignature found = null;
        for (PDSignature signature : signatures(pdf)) {
            int[] range = signature.getByteRange();
            byte[] contents = signature.getContents();
            if (range != null && range.length == 4 && contents.length > 0 && Arrays.equals(contents, new byte[contents.length])
                    && (found == null || range[2] > found.getByteRange()[2]))
                found = signature;
        }
        if (found == null)
            throw new IllegalArgumentException("The document holds no prepared signature.");
        return found;
    }

    /** The bytes of a byte range: the document without its signature's /Contents. */
    static byte[] signedContent(byte[] bytes, int[] range) {
        if ((long) range[2] + range[3] > bytes.length)
            throw new Failure(Failure.CORRUPT, "The signature's byte range is not valid.");
        byte[] content = Arrays.copyOf(bytes, range[1] + range[3]);
        System.arraycopy(bytes, range[2], content, range[1], range[3]);
        return content;
    }
}
