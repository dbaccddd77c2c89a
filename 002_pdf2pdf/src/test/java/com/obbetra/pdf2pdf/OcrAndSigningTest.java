/*
 * Covers the OCR and PKCS#11 signing options of Pdf2PdfAPI against real external tools. Before any
 * test runs, a static initializer rebuilds a SoftHSM2 token and imports into it a key and chain
 * issued by the shared Server. The tests then convert generated image-only pages through
 * convertMem. The signing test checks the output with both the library's own Document and PDFBox
 * plus Bouncy Castle, including verifying the CMS signature against the issued certificate.
 */
package com.obbetra.pdf2pdf;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.SignatureField;
import com.obbetra.sys.MemoryStream;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import javax.imageio.ImageIO;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.server.Server;

/** OCR during the conversion (tesseract), and signing the output with a key on a SoftHSM2 token. */
class OcrAndSigningTest {

    private static final String SENTENCE = "The quick brown fox jumps over the lazy dog";
    /**
     * Path of the SoftHSM2 PKCS#11 module, and the user PIN given to the token when it is
     * initialized.
     */
    private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so", PIN = "1234";
    private static final Server server = Server.shared();
    /**
     * Issued once per class. Its PKCS#12 goes onto the token, and its certificate is used to
     * select the signer and to verify the signature.
     */
    private static final Server.Credential SIGNER = server.issue("Token Signer");

    @TempDir
    Path dir;

    /** A token "Test token" holding SIGNER's key and chain (the README's steps) under the tests' own SOFTHSM2_CONF. */
    static {
        try {
            // SOFTHSM2_CONF must be set. Otherwise Path.of(null) throws a NullPointerException,
            // which surfaces as ExceptionInInitializerError.
            Path conf = Path.of(System.getenv("SOFTHSM2_CONF")), tokens = conf.resolveSibling("tokens");
            // Wipes earlier tokens so the initialization below starts from an empty store. The
            // configuration must be written before softhsm2-util reads it.
            run("rm", "-rf", tokens.toString());
            Files.createDirectories(tokens);
            Files.writeString(conf, "directories.tokendir = " + tokens + "\nobjectstore.backend = file\nlog.level = ERROR\n");
            // --free takes the first free slot, which is why the provider configuration below uses
            // slotListIndex 0.
            run("softhsm2-util", "--init-token", "--free", "--label", "Test token", "--so-pin", "5678", "--pin", PIN);
            Files.write(conf.resolveSibling("signer.p12"), SIGNER.pkcs12("secret"));
            Files.writeString(conf.resolveSibling("pkcs11.cfg"), "name = SoftHSM\nlibrary = " + LIBRARY + "\nslotListIndex = 0\n");
            // keytool comes from the running JDK. It imports the PKCS#12 into the PKCS11 keystore
            // through SunPKCS11 with the token PIN, and "NONE" is the required keystore file name
            // for such stores.
            run(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-importkeystore", "-srckeystore",
                    conf.resolveSibling("signer.p12").toString(), "-srcstoretype", "PKCS12", "-srcstorepass", "secret", "-destkeystore", "NONE",
                    "-deststoretype", "PKCS11", "-providerclass", "sun.security.pkcs11.SunPKCS11", "-providerarg",
                    conf.resolveSibling("pkcs11.cfg").toString(), "-deststorepass", PIN);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void run(String... command) throws Exception {
        // Standard error is merged into the output, and all of it is read before waitFor, so a
        // full pipe cannot stall the process. A non-zero exit throws with the command and its
        // output.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0)
            throw new IllegalStateException(String.join(" ", command) + ": " + output);
    }

    private static Pdf2PdfAPI api(int compliance) {
        assertFalse(Pdf2PdfAPI.setLicenseKey("a key"));
        Pdf2PdfAPI api = new Pdf2PdfAPI();
        api.setCompliance(compliance);
        return api;
    }

    /** Pages that are each a scan: an image of the sentence, printed at 200 DPI, and nothing else. */
    private static byte[] scanned(int pages) throws Exception {
        // The 1200 by 300 pixel image is drawn on a 432 by 108 point page, that is 6 by 1.5
        // inches: 1200 / 6 = 200 pixels per inch.
        BufferedImage scan = new BufferedImage(1200, 300, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = scan.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, 1200, 300);
        graphics.setColor(Color.DARK_GRAY);
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.setFont(new Font(Font.SERIF, Font.PLAIN, 44));
        graphics.drawString(SENTENCE, 60, 160);
        graphics.dispose();
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages; i++) {
                PDPage page = new PDPage(new PDRectangle(432, 108));
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(LosslessFactory.createFromImage(document, scan), 0, 0, 432, 108);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private static List<SignatureField> fields(byte[] pdf) throws Exception {
        MemoryStream stream = new MemoryStream(pdf);
        // A MemoryStream built from an array starts at its end, so it is rewound before opening.
        // The list is collected before the document closes.
        stream.seek(0);
        try (Document document = Document.open(stream)) {
            return document.getSignatureFields().stream().toList();
        }
    }

    @Test
    void ocrMakesAScannedPageSearchable() throws Exception {
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        // Exactly one OCR plugin is expected in the environment.
        assertEquals(1, api.getOCRPluginCount());
        assertTrue(api.setOCREngine(api.getOCRPluginName(0)));
        assertTrue(api.setOCRLanguages("eng"));
        byte[][] result = api.convertMem(scanned(1), null);
        assertEquals(0, api.getErrorCode());
        assertEquals(0, api.getConversionErrors()); // the text layer keeps the output PDF/A-2u
        Path text = dir.resolve("out.txt");
        assertTrue(api.ExportText(text.toString()));
        // trim removes the whitespace the export puts around the recognized line.
        assertEquals(SENTENCE, Files.readString(text).trim());
    }

    @Test
    void signsTheOutputWithATokenSession() throws Exception {
        Path image = dir.resolve("signature.jpg");
        // A black 80 by 30 JPEG serves as the visible signature image.
        ImageIO.write(new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB), "jpg", image.toFile());
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_PDFA2_U);
        // No session exists before beginSession, so testSession is false.
        assertFalse(api.testSession());
        api.setProvider(LIBRARY);
        assertTrue(api.beginSession(PIN));
        assertTrue(api.testSession());
        api.setCertificateName("Token Signer");
        api.setSignatureReason("Approved");
        api.setSignatureImageFileName(image.toString());
        // Width and height 0 take the image's own size, and 100 is the top edge. The widget
        // asserted below is therefore at 20, 100 - 30 = 70, with size 80 by 30.
        api.setSignatureRectangle(20, 100, 0, 0);
        api.setTimeStampURL(server.url() + "/tsa");
        // Revocation information is embedded along with the time-stamp from the server's /tsa
        // endpoint.
        api.setEmbedRevocationInfo(true);
        byte[] signed = api.convertMem(scanned(2), null)[0];
        assertEquals(0, api.getErrorCode());
        assertEquals(0, api.getConversionErrors()); // still PDF/A-2u

        List<SignatureField> fields = fields(signed);
        assertEquals(1, fields.size());
        assertInstanceOf(DocumentSignature.class, fields.get(0));
        assertEquals("Token Signer", ((DocumentSignature) fields.get(0)).getName());
        try (PDDocument document = Loader.loadPDF(signed)) {
            PDSignature signature = document.getLastSignatureDictionary();
            assertEquals("Approved", signature.getReason());
            // The two-page scan gets one widget per page for the single field.
            assertEquals(2, document.getSignatureFields().get(0).getWidgets().size()); // one on every page
            assertEquals(new PDRectangle(20, 70, 80, 30).toString(), document.getPage(1).getAnnotations().get(0).getRectangle().toString());
            // Rebuilds the CMS from the signed byte ranges and the Contents value. ASN1InputStream
            // reads a single DER object, so padding after it in Contents is ignored.
            SignerInformation signer = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(signed)),
                    new ASN1InputStream(signature.getContents(signed)).readObject().getEncoded()).getSignerInfos().getSigners().iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(SIGNER.certificate())));
            // The time-stamp token is carried as an unsigned attribute of the signer.
            assertNotNull(signer.getUnsignedAttributes()); // the time-stamp
        }
        assertTrue(api.endSession());
        // endSession closes the session, so testSession is false again.
        assertFalse(api.testSession());
    }

    @Test
    void unknownEnginesCertificatesAndStorePropertiesFail() throws Exception {
        // Conformance checking is off because these calls are checked for their refusals only.
        Pdf2PdfAPI api = api(Pdf2PdfAPI.PDF2PDF_CHECK_OFF);
        assertFalse(api.setOCREngine("abbyy"));
        assertEquals(3, api.getErrorCode());
        assertFalse(api.setOCRLanguages("eng xyz"));
        api.setOCRThresholdDPI(101); // 0 to 100
        // 101 is outside 0 to 100 and is refused with code 3. The threshold keeps its default of
        // 50.
        assertEquals(3, api.getErrorCode());
        assertEquals(50, api.getOCRThresholdDPI());
        assertEquals(200, api.getOCRResolutionDPI());
        assertFalse(api.setSessionPropertyString("windows-usedefaultstore", "true"));
        api.setProvider(LIBRARY);
        // A wrong PIN gives error code 7.
        assertFalse(api.beginSession("0000"));
        assertEquals(7, api.getErrorCode());

        assertTrue(api.beginSession(PIN));
        api.setCertificateName("Nobody");
        // With no certificate of that name, convertMem returns null and the error code is 3.
        assertNull(api.convertMem(scanned(1), null));
        assertEquals(3, api.getErrorCode());
        // chosen by fingerprint (bytes and hex are one value), issuer and serial number instead
        api.setCertificateName("");
        // SHA-1 over the DER encoding of the certificate. It is read back as hex and set again
        // upper-cased, which the selection still accepts.
        api.setSignerFingerprint(MessageDigest.getInstance("SHA-1").digest(SIGNER.certificate().getEncoded()));
        api.setSignerFingerprintStr(api.getSignerFingerprintStr().toUpperCase());
        api.setIssuer("Stand-in Test CA");
        // The serial number is given as hexadecimal, via BigInteger.toString(16).
        api.setSignatureSerialNumber(SIGNER.certificate().getSerialNumber().toString(16));
        assertEquals("Token Signer", ((DocumentSignature) fields(api.convertMem(scanned(1), null)[0]).get(0)).getName());
        api.destroyObject(); // ends the session
    }
}
