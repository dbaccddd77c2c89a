// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdf2pdf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.ExternalSigningSupport;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import standin.Obj;
import standin.crypto.providers.Certificate;
import standin.crypto.providers.pkcs11.Module;
import standin.crypto.providers.pkcs11.Session;
import standin.crypto.providers.pkcs11.SignatureConfiguration;
import standin.pdfa.Conversion;
import standin.sign.Signer;

/**
 * A session on the one token of a PKCS#11 module (standin.crypto.providers.pkcs11), and the
 * signature it adds to a converted output as an incremental update, so that the output stays PDF/A:
 * signed by the key of the certificate the options choose, with reason, location and contact info,
 * a time-stamp from the TSA (its credentials user:password sent as HTTP basic authentication), and
 * revocation information in the signature where asked. A signature image (JPEG) makes it visible:
 * the image's size (a pixel a point), its upper left corner at the rectangle's x0 and y0 (else in
 * the page's lower left corner), on the page asked for or on every page (-1); else it is invisible.
 */
final class Signing {

    /** The longest string PDF/A allows, and so the longest signature it keeps. */
    private static final int LONGEST = 32767;

    private final Module module;
    private final Session session;

    private Signing(Module module, Session session) {
        this.module = module;
        this.session = session;
    }

    /** Loads the module and logs in to its one device with the PIN. */
    static Signing begin(String library, String pin) {
        Module module = Module.loadNative(library);
        try {
            return new Signing(module, module.getDevicesNative().getSingleNative().createSessionNative(pin));
        } catch (RuntimeException e) {
            module.close();
            throw e;
        }
    }

    /** Fails where the token no longer answers the session. */
    void test() {
        session.certificates();
    }

    void end() {
        session.close();
        module.close();
    }

    /** Signs the output with the options of the API. */
    byte[] sign(byte[] pdf, Obj options, byte[] image) throws IOException {
        SignatureConfiguration configuration = session.createSignatureNative(certificate(options), null);
        String url = text(options, "TimeStampURL"), credentials = text(options, "TimeStampCredentials");
        if (url != null && credentials != null) {
            String[] parts = credentials.split(":", 2);
            url = url.replaceFirst("//", "//" + URLEncoder.encode(parts[0], StandardCharsets.UTF_8)
                    + (parts.length > 1 ? ":" + URLEncoder.encode(parts[1], StandardCharsets.UTF_8) : "") + "@");
        }
        session.set("TimestampUrl", url);
        configuration.set("AddTimestamp", url != null);
        configuration.set("ValidationInformation", Boolean.TRUE.equals(options.get("EmbedRevocationInfo")) ? 1 : 0);
        for (int size = Math.min(configuration.contentsSize(), LONGEST);;) {
            try (PDDocument document = standin.pdf.Document.load(pdf, null); SignatureOptions signatureOptions = new SignatureOptions()) {
                PDSignature signature = new PDSignature();
                signature.setFilter(PDSignature.FILTER_ADOBE_PPKLITE);
                signature.setSubFilter(COSName.getPDFName(configuration.subFilter()));
                signature.setName(configuration.signerName());
                signature.setReason(text(options, "SignatureReason"));
                signature.setLocation(text(options, "SignatureLocation"));
                signature.setContactInfo(text(options, "SignerContactInfo"));
                signature.setSignDate(Calendar.getInstance());
                PDAnnotationWidget widget = image == null ? null : visible(document, signature, image, options);
                PDRectangle rectangle = widget == null ? null : widget.getRectangle();
                PDAppearanceDictionary appearance = widget == null ? null : widget.getAppearance();
                signatureOptions.setPreferredSignatureSize(size);
                document.addSignature(signature, signatureOptions);
                if (widget != null) { // PDFBox made the first widget invisible: as it was
                    widget.setRectangle(rectangle);
                    widget.setAppearance(appearance);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ExternalSigningSupport external = document.saveIncrementalForExternalSigning(out);
                byte[] cms = configuration.cms(external.getContent().readAllBytes(), new Signer());
                if (cms.length > size) {
                    size = Math.max(cms.length, Math.min(cms.length + 4096, LONGEST));
                    continue;
                }
                external.setSignature(cms);
                return out.toByteArray();
            }
        }
    }

    /** The first certificate with a private key that has the name, issuer, serial number and fingerprint that are set. */
    private Certificate certificate(Obj options) {
        String name = text(options, "CertificateName"), issuer = text(options, "Issuer"), serial = text(options, "SignatureSerialNumber");
        byte[] fingerprint = (byte[]) options.get("SignerFingerprint");
        for (Certificate certificate : session.certificates()) {
            X509Certificate x509 = certificate.certificate();
            if (Boolean.TRUE.equals(certificate.get("HasPrivateKey")) && (name == null || name.equals(certificate.get("Name")))
                    && (issuer == null || issuer.equals(certificate.get("Issuer"))
                            || issuer.equalsIgnoreCase(x509.getIssuerX500Principal().getName()))
                    && (serial == null || serial(serial, x509.getSerialNumber()))
                    && (fingerprint.length == 0 || HexFormat.of().formatHex(fingerprint).equals(certificate.get("Fingerprint"))))
                return certificate;
        }
        throw new IllegalArgumentException("No certificate with a private key on the token has the name, issuer, serial number and"
                + " fingerprint set.");
    }

    /** Whether a serial number in hex (as certificate viewers show it) or decimal is this one. */
    private static boolean serial(String text, BigInteger serial) {
        String digits = text.replaceAll("[\\s:]", "");
        try {
            return new BigInteger(digits, 16).equals(serial) || new BigInteger(digits).equals(serial);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A signature field whose widgets show the image, on the page asked for or on every page; the
     * field holds the signature, so that PDFBox signs it. Returns the first widget.
     */
    private static PDAnnotationWidget visible(PDDocument document, PDSignature signature, byte[] image, Obj options) throws IOException {
        PDImageXObject picture = JPEGFactory.createFromByteArray(document, image);
        float width = picture.getWidth(), height = picture.getHeight();
        PDAppearanceStream appearance = new PDAppearanceStream(document);
        appearance.setBBox(new PDRectangle(width, height));
        appearance.setResources(new PDResources());
        COSName name = appearance.getResources().add(picture);
        defaultColorSpace(document, appearance.getResources(), picture.getColorSpace().getNumberOfComponents());
        try (OutputStream out = appearance.getCOSObject().createOutputStream()) {
            out.write(String.format(Locale.ROOT, "q %s 0 0 %s 0 0 cm /%s Do Q", width, height, name.getName())
                    .getBytes(StandardCharsets.US_ASCII));
        }
        PDAppearanceDictionary dictionary = new PDAppearanceDictionary();
        dictionary.setNormalAppearance(appearance);

        int pageNo = (Integer) options.get("SignaturePageNo");
        if (pageNo > document.getNumberOfPages())
            throw new IllegalArgumentException("The document has no page " + pageNo + " for the signature.");
        List<PDPage> pages = new ArrayList<>();
        document.getPages().forEach(pages::add);
        if (pageNo > 0)
            pages = List.of(pages.get(pageNo - 1));
        PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
        if (form == null) {
            form = new PDAcroForm(document);
            document.getDocumentCatalog().setAcroForm(form);
        }
        PDSignatureField field = new PDSignatureField(form);
        field.getCOSObject().setItem(COSName.V, signature);
        float[] corner = (float[]) options.get("SignatureRectangle");
        List<PDAnnotationWidget> widgets = new ArrayList<>();
        for (PDPage page : pages) {
            PDAnnotationWidget widget = pages.size() == 1 ? field.getWidgets().get(0) : new PDAnnotationWidget();
            PDRectangle box = page.getCropBox();
            float x = corner == null ? box.getLowerLeftX() : corner[0], top = corner == null ? box.getLowerLeftY() + height : corner[1];
            widget.setRectangle(new PDRectangle(x, top - height, width, height));
            widget.setPage(page);
            widget.setPrinted(true);
            widget.setAppearance(dictionary);
            List<PDAnnotation> annotations = page.getAnnotations();
            annotations.add(widget);
            page.setAnnotations(annotations);
            page.getCOSObject().setNeedToBeUpdated(true);
            widgets.add(widget);
        }
        if (widgets.size() > 1) { // the field holds its widgets as kids and is no annotation itself
            field.setWidgets(widgets);
            for (COSName key : List.of(COSName.SUBTYPE, COSName.F, COSName.TYPE))
                field.getCOSObject().removeItem(key);
        }
        form.getFields().add(field);
        return widgets.get(0);
    }

    /** Gives an image's colour family a default colour space where the output intent covers another (PDF/A). */
    private static void defaultColorSpace(PDDocument document, PDResources resources, int components) throws IOException {
        List<PDOutputIntent> intents = document.getDocumentCatalog().getOutputIntents();
        COSStream intent = intents.isEmpty() ? null : intents.get(0).getDestOutputIntent();
        if (intent == null || components == 1 || intent.getInt(COSName.N) == components)
            return;
        COSStream profile = document.getDocument().createCOSStream();
        try (OutputStream out = profile.createOutputStream(COSName.FLATE_DECODE)) {
            out.write(Conversion.profile(components == 3 ? "srgb" : "cmyk"));
        }
        profile.setInt(COSName.N, components);
        COSArray space = new COSArray();
        space.add(COSName.ICCBASED);
        space.add(profile);
        COSDictionary spaces = new COSDictionary();
        spaces.setItem(components == 3 ? COSName.DEFAULT_RGB : COSName.DEFAULT_CMYK, space);
        resources.getCOSObject().setItem(COSName.COLORSPACE, spaces);
    }

    private static String text(Obj options, String property) {
        Object value = options.get(property);
        return value == null || value.toString().isBlank() ? null : value.toString();
    }
}
