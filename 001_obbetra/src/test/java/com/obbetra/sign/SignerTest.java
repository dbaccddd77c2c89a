/*
 * Drives Signer with the built-in Provider from start to finish. Each test builds or opens a PDF,
 * signs, certifies, time-stamps or processes it into a MemoryStream, then reloads the output bytes
 * with PDFBox and checks the CMS with BouncyCastle. All tests share one server and one credential.
 * The credential's PKCS#12 bytes, with password "secret", feed every signature configuration, and
 * every provider points at the server's /tsa path. The helpers form a chain: signature() finds a
 * field's dictionary, contents() parses its /Contents, and verify() checks that CMS over the
 * field's signed byte range.
 */
package com.obbetra.sign;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.ExistsException;
import com.obbetra.HttpException;
import com.obbetra.PasswordException;
import com.obbetra.PermissionException;
import com.obbetra.Pdfs;
import com.obbetra.RetryException;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.SignatureFormat;
import com.obbetra.crypto.SignaturePaddingType;
import com.obbetra.crypto.ValidationInformation;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.crypto.providers.builtin.SignatureConfiguration;
import com.obbetra.geometry.units.Length;
import com.obbetra.geometry.units.Rectangle;
import com.obbetra.geometry.units.Size;
import com.obbetra.pdf.CertificationSignature;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.MdpPermissions;
import com.obbetra.pdf.Permission;
import com.obbetra.pdf.SignatureField;
import com.obbetra.pdf.UnsignedSignatureField;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.junit.jupiter.api.Test;
import standin.server.Server;

/** Signing with the built-in provider, against the stand-in TSA, OCSP and CRL server. */
class SignerTest {

    /**
     * One server instance for the whole class. issue() and pkcs12() run once at class load, so
     * every test signs with the same key, chain and archive bytes.
     */
    static final Server server = Server.shared();
    static final Server.Credential credential = server.issue("Test Signer");
    /**
     * The password "secret" must match the one passed in configuration(). The error cases in
     * credentialsComeFromAPkcs12File depend on it being the only correct one.
     */
    static final byte[] p12 = credential.pkcs12("secret");

    /**
     * Returns a new provider whose time-stamp URL is the server's /tsa endpoint. The caller owns
     * it and closes it, so each test gets its own URL setting.
     * addsAnEmptyFieldAndTimestampsTheDocumentInIt relies on that because it changes the URL
     * later.
     */
    static Provider provider() {
        Provider provider = new Provider();
        provider.setTimestampUrl(URI.create(server.url() + "/tsa"));
        return provider;
    }

    /**
     * Reads the key and chain from the shared PKCS#12 bytes. A new stream is built on every call,
     * so the same array can be read any number of times.
     */
    static SignatureConfiguration configuration(Provider provider) throws Exception {
        return provider.createSignatureFromCertificate(Pdfs.stream(p12), "secret");
    }

    /**
     * Opens the bytes as a Document. The caller must close it.
     */
    static Document open(byte[] bytes) throws Exception {
        return Document.open(Pdfs.stream(bytes));
    }

    /**
     * Signs with the configuration's default settings. The returned Document is closed at once,
     * and the provider and input document close before the bytes are taken from out.
     */
    static byte[] signed(byte[] pdf) throws Exception {
        MemoryStream out = new MemoryStream();
        try (Provider provider = provider(); Document document = open(pdf)) {
            new Signer().sign(document, configuration(provider), out).close();
        }
        return out.toByteArray();
    }

    /**
     * Loads the bytes, casts the named AcroForm field to a signature field and returns its
     * signature dictionary. The PDDocument is closed on return. Callers therefore pass the file
     * bytes back into getContents and getSignedContent rather than relying on the loaded document.
     */
    static PDSignature signature(byte[] bytes, String field) throws Exception {
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            return ((PDSignatureField) pdf.getDocumentCatalog().getAcroForm().getField(field)).getSignature();
        }
    }

    /** The CMS in a signature's /Contents, without the zero padding. */
    static ContentInfo contents(PDSignature signature, byte[] bytes) throws Exception {
        // readObject reads a single DER object and stops, which leaves the padding after the
        // encoded CMS unread.
        return ContentInfo.getInstance(new ASN1InputStream(signature.getContents(bytes)).readObject());
    }

    /** Verifies a field's CMS over its byte range with BouncyCastle and returns its signer. */
    static SignerInformation verify(byte[] bytes, String field) throws Exception {
        // Builds a detached CMSSignedData from the field's signed byte range and its /Contents.
        // This test only works because the content is left out of the CMS itself.
        PDSignature signature = signature(bytes, field);
        CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)), contents(signature, bytes));
        // Takes the first SignerInfo only. It then picks the embedded certificate whose issuer and
        // serial match that signer's SID; if none matches, next() throws NoSuchElementException.
        SignerInformation info = cms.getSignerInfos().iterator().next();
        X509CertificateHolder certificate = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID()).iterator().next();
        // Fails the test if the digest over the byte range or the signature value does not check
        // out against that certificate.
        assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(certificate)));
        return info;
    }

    /**
     * True when the catalog has a /DSS dictionary. The tests use this to tell whether validation
     * information was written into the document rather than into the signature or nowhere.
     */
    static boolean hasDss(byte[] bytes) throws Exception {
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            return pdf.getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS")) != null;
        }
    }

    @Test
    void credentialsComeFromAPkcs12File() throws Exception {
        try (Provider provider = provider()) {
            var configuration = configuration(provider);
            // Values read back from a configuration just built from the archive, before any setter
            // is called.
            assertEquals(HashAlgorithm.SHA256, configuration.getHashAlgorithm());
            assertEquals(SignatureFormat.ADBE_PKCS7_DETACHED, configuration.getSignatureFormat());

            // Three different inputs give three different exceptions: a wrong password, bytes that
            // are not PKCS#12, and a valid archive holding only a certificate.
            assertThrows(PasswordException.class, () -> provider.createSignatureFromCertificate(Pdfs.stream(p12), "wrong"));
            assertThrows(CorruptException.class, () -> provider.createSignatureFromCertificate(Pdfs.stream("no PKCS#12".getBytes()), "secret"));
            // load(null, null) initialises an empty store so entries can be added. The archive
            // gets only the CA certificate and no private key, which is what leads to
            // IllegalArgumentException.
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("ca", server.ca());
            ByteArrayOutputStream certificateOnly = new ByteArrayOutputStream();
            store.store(certificateOnly, "secret".toCharArray());
            assertThrows(IllegalArgumentException.class,
                    () -> provider.createSignatureFromCertificate(Pdfs.stream(certificateOnly.toByteArray()), "secret"));
        }
    }

    @Test
    void signsAsAnIncrementalUpdateWithTimestampAndValidationInformation() throws Exception {
        // Kept so the output can be compared with it later. An incremental update must leave these
        // bytes unchanged at the start of the file.
        byte[] pdf = Pdfs.bytes(Pdfs.text(1));
        MemoryStream out = new MemoryStream();
        try (Provider provider = provider(); Document document = open(pdf)) {
            var configuration = configuration(provider);
            configuration.setAddTimestamp(true);
            try (Document result = new Signer().sign(document, configuration, out)) {
                // The returned Document reflects the written output. Its first field is the new
                // signature, named Signature1 when no name is set, and it carries the credential's
                // common name and a date.
                SignatureField field = result.getSignatureFields().get(0);
                assertTrue(field instanceof DocumentSignature);
                assertEquals("Signature1", field.getFieldName());
                assertEquals("Test Signer", ((DocumentSignature) field).getName());
                assertNotNull(((DocumentSignature) field).getDate());
            }
        }
        byte[] bytes = out.toByteArray();
        // Compares the first pdf.length bytes of the output with the input. This holds only when
        // the signature was appended after the original file.
        assertArrayEquals(pdf, Arrays.copyOf(bytes, pdf.length));
        assertEquals("adbe.pkcs7.detached", signature(bytes, "Signature1").getSubFilter());
        SignerInformation info = verify(bytes, "Signature1");
        // In the default format the signing time is a signed attribute, while the time-stamp token
        // sits in the unsigned attributes because it covers the signature value.
        assertNotNull(info.getSignedAttributes().get(CMSAttributes.signingTime));
        assertNotNull(info.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
        // With this configuration, validation information is written to the document's DSS.
        assertTrue(hasDss(bytes));
    }

    @Test
    void cadesSignsTheSigningCertificateInsteadOfTheTime() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Provider provider = provider(); Document document = open(Pdfs.bytes(Pdfs.text(1)))) {
            var configuration = configuration(provider);
            // Changes format, digest, padding and where validation information goes all at once.
            // verify() must therefore handle SHA3-256 with RSASSA-PSS.
            configuration.setSignatureFormat(SignatureFormat.ETSI_CADES_DETACHED);
            configuration.setHashAlgorithm(HashAlgorithm.SHA3_256);
            configuration.setSignaturePaddingType(SignaturePaddingType.RSA_SSA_PSS);
            configuration.setValidationInformation(ValidationInformation.EMBED_IN_SIGNATURE);
            new Signer().sign(document, configuration, out).close();
        }
        byte[] bytes = out.toByteArray();
        assertEquals("ETSI.CAdES.detached", signature(bytes, "Signature1").getSubFilter());
        SignerInformation info = verify(bytes, "Signature1");
        // The CAdES output has no signingTime, carries signingCertificateV2 and also has the
        // signed attribute with the OID given. Because validation information goes into the
        // signature, no DSS is written.
        assertNull(info.getSignedAttributes().get(CMSAttributes.signingTime));
        assertNotNull(info.getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2));
        assertNotNull(info.getSignedAttributes().get(new ASN1ObjectIdentifier("1.2.840.113583.1.1.8")));
        assertFalse(hasDss(bytes));
    }

    @Test
    void certifiesWithPermissionsAndOnlyUnsignedDocuments() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Provider provider = provider(); Document document = open(Pdfs.bytes(Pdfs.text(1)))) {
            var configuration = configuration(provider);
            configuration.setValidationInformation(ValidationInformation.NONE);
            // Certifies with NO_CHANGES. Once certified, both a second certification and an
            // approval signature must throw PermissionException; the second certify call uses the
            // overload without permission options.
            try (Document certified = new Signer().certify(document, configuration, out, new MdpPermissionOptions(MdpPermissions.NO_CHANGES))) {
                CertificationSignature field = (CertificationSignature) certified.getSignatureFields().get(0);
                assertEquals(MdpPermissions.NO_CHANGES, field.getPermissions());
                assertThrows(PermissionException.class, () -> new Signer().certify(certified, configuration, new MemoryStream()));
                assertThrows(PermissionException.class, () -> new Signer().sign(certified, configuration, new MemoryStream()));
            }
        }
        // Verified on the bytes in out after the certified document, input and provider are all
        // closed.
        verify(out.toByteArray(), "Signature1");
    }

    @Test
    void addsAnEmptyFieldAndTimestampsTheDocumentInIt() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Provider provider = provider(); Document document = open(Pdfs.bytes(Pdfs.text(2)))) {
            // A 200 by 50 box on page 2, offset 100 from the top edge and 50 from the right edge.
            Appearance box = Appearance.createFieldBoundingBox(new Size(200, 50));
            box.setPageNumber(2);
            box.setTop(new Length(100));
            box.setRight(new Length(50));
            SignatureFieldOptions options = new SignatureFieldOptions(box);
            options.setFieldName("Stamp");
            Signer signer = new Signer();
            try (Document withField = signer.addSignatureField(document, options, new MemoryStream())) {
                UnsignedSignatureField field = (UnsignedSignatureField) withField.getSignatureFields().get(0);
                assertEquals(2, field.getPageNumber());
                Rectangle rect = field.getBoundingBox();
                // Worked example: x = 595.28 - 50 - 200 = 345.28 and y = 841.89 - 100 - 50 =
                // 691.89. So the offsets run from the page's right and top edges to the box's
                // right and top sides, and the rectangle's origin is its lower left corner.
                assertEquals(595.28 - 50 - 200, rect.getXValue(), 0.01);
                assertEquals(841.89 - 100 - 50, rect.getYValue(), 0.01);
                assertEquals(200, rect.getWidthValue(), 0.01);
                // The same options carry the same field name, "Stamp", so adding the field again
                // throws ExistsException.
                assertThrows(ExistsException.class, () -> signer.addSignatureField(withField, options, new MemoryStream()));

                // The time-stamp names the existing empty field, so it fills that field and keeps
                // its page 2 placement. Its field name is taken from the TSA certificate.
                var timestamp = provider.createTimestamp();
                timestamp.setFieldName("Stamp");
                try (Document stamped = signer.addTimestamp(withField, timestamp, out)) {
                    DocumentTimestamp stamp = (DocumentTimestamp) stamped.getSignatureFields().get(0);
                    assertEquals(2, stamp.getPageNumber());
                    assertEquals("Stand-in Time-Stamp Authority", stamp.getName());
                }
                // An HTTP 503 from the server gives RetryException, while a connection to a port
                // with nothing listening gives HttpException.
                provider.setTimestampUrl(URI.create(server.url() + "/status/503"));
                assertThrows(RetryException.class, () -> signer.addTimestamp(withField, provider.createTimestamp(), new MemoryStream()));
                // Binding to port 0 gets a free local port. The socket is closed before the
                // request, so nothing is listening there when addTimestamp runs.
                try (ServerSocket closed = new ServerSocket(0)) {
                    provider.setTimestampUrl(URI.create("http://127.0.0.1:" + closed.getLocalPort() + "/tsa"));
                }
                assertThrows(HttpException.class, () -> signer.addTimestamp(withField, provider.createTimestamp(), new MemoryStream()));
            }
        }
        byte[] bytes = out.toByteArray();
        PDSignature signature = signature(bytes, "Stamp");
        // A document time-stamp's /Contents is a bare TimeStampToken. It must validate against the
        // TSA certificate, and its message imprint must equal the SHA-256 of the field's signed
        // byte range.
        TimeStampToken token = new TimeStampToken(new CMSSignedData(contents(signature, bytes)));
        token.validate(new JcaSimpleSignerInfoVerifierBuilder().build(server.tsa().certificate()));
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signature.getSignedContent(bytes)),
                token.getTimeStampInfo().getMessageImprintDigest());
    }

    @Test
    void preparesASignatureAndFillsItWithAnExternalOne() throws Exception {
        try (Provider provider = provider(); Document document = open(Pdfs.bytes(Pdfs.text(1)))) {
            Signer signer = new Signer();
            MemoryStream preparedOut = new MemoryStream();
            // Reserves 8192 bytes for an ETSI.CAdES.detached signature in a new field named
            // "Prepared". The byte range is fixed here, so the signed content can be hashed before
            // any signature exists.
            PreparedDocument prepared = signer.addPreparedSignature(document,
                    provider.createPreparedSignature(8192, "ETSI.CAdES.detached", "Prepared"), preparedOut);
            byte[] preparedBytes = preparedOut.toByteArray();
            byte[] content = signature(preparedBytes, "Prepared").getSignedContent(preparedBytes);
            // getHash returns the digest of exactly the bytes covered by the prepared byte range.
            assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(content), prepared.getHash(HashAlgorithm.SHA256));

            // Builds a detached CMS outside the library over that same content, using the
            // credential's key, certificate and chain. Passing false to generate leaves the
            // content out of the CMS.
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(credential.key()), credential.certificate()));
            generator.addCertificates(new JcaCertStore(List.of(credential.chain())));
            byte[] cms = generator.generate(new CMSProcessableByteArray(content), false).getEncoded();
            var external = provider.readExternalSignature(cms);
            MemoryStream out = new MemoryStream();
            try (Document result = signer.signPreparedSignature(prepared, external, out)) {
                DocumentSignature field = (DocumentSignature) result.getSignatureFields().get(0);
                assertEquals("Test Signer", field.getName());
            }
            byte[] bytes = out.toByteArray();
            int[] range = signature(bytes, "Prepared").getByteRange();
            // Filling the reserved space changes neither the file length nor the bytes outside the
            // /Contents gap. range[1] is where the gap begins, and range[2] is where the signed
            // tail starts.
            assertEquals(preparedBytes.length, bytes.length);
            assertArrayEquals(Arrays.copyOf(preparedBytes, range[1]), Arrays.copyOf(bytes, range[1]));
            assertArrayEquals(Arrays.copyOfRange(preparedBytes, range[2], bytes.length), Arrays.copyOfRange(bytes, range[2], bytes.length));
            verify(bytes, "Prepared");

            // The document is prepared again with only 100 bytes reserved. The external CMS from
            // above does not fit, so filling it throws IllegalArgumentException.
            PreparedDocument tooSmall = signer.addPreparedSignature(document, provider.createPreparedSignature(100, "adbe.pkcs7.detached", "Small"), new MemoryStream());
            assertThrows(IllegalArgumentException.class, () -> signer.signPreparedSignature(tooSmall, external, new MemoryStream()));
        }
    }

    @Test
    void processRemovesSignedOrAllSignaturesAndAddsValidationInformation() throws Exception {
        // Starts from a signed document and adds an unsigned field in a further revision, so
        // removal can be checked on both kinds of field.
        byte[] signed = signed(Pdfs.bytes(Pdfs.text(1)));
        MemoryStream withField = new MemoryStream();
        try (Document document = open(signed)) {
            new Signer().addSignatureField(document, new SignatureFieldOptions(Appearance.createFieldBoundingBox(new Size(100, 40))), withField).close();
        }
        try (Document document = open(withField.toByteArray())) {
            OutputOptions options = new OutputOptions();
            options.setAddValidationInformation(AddValidationInformation.ALL);
            MemoryStream out = new MemoryStream();
            // ALL adds validation information to a document that is already signed, which shows up
            // as a DSS.
            new Signer().process(document, out, options).close();
            assertTrue(hasDss(out.toByteArray()));

            // The same options object and open document are reused. SIGNED drops the signature but
            // keeps the unsigned field, leaving one field and an unsigned result; ALL then drops
            // every signature field.
            options.setAddValidationInformation(AddValidationInformation.NONE);
            options.setRemoveSignatures(SignatureRemoval.SIGNED);
            try (Document result = new Signer().process(document, new MemoryStream(), options)) {
                assertEquals(1, result.getSignatureFields().size());
                assertTrue(result.getSignatureFields().get(0) instanceof UnsignedSignatureField);
                assertFalse(result.getIsSigned());
            }
            options.setRemoveSignatures(SignatureRemoval.ALL);
            try (Document result = new Signer().process(document, new MemoryStream(), options)) {
                assertTrue(result.getSignatureFields().isEmpty());
            }
        }
    }

    @Test
    void warningsGoToTheListenersThatAreRegistered() throws Exception {
        PDDocument pdfA = Pdfs.text(1);
        // The PDF/A claim is dropped while signing. That raises PDF_A_REMOVED as the only warning
        // of the first call and leaves getPdfA() null.
        Pdfs.claimPdfA(pdfA, 2, "B");

        List<WarningCategory> warnings = new ArrayList<>();
        List<WarningCategory> removed = new ArrayList<>();
        Signer.WarningListener removedListener = warning -> removed.add(warning.getCategory());
        // This server issues a credential and is stopped before use. Adding validation information
        // for that certificate then fails, and signing still completes with a warning rather than
        // an exception.
        Server gone = Server.start();
        byte[] unreachable = gone.issue("Gone").pkcs12("secret");
        gone.stop();
        try (Provider provider = provider(); Document document = open(Pdfs.bytes(pdfA))) {
            Signer signer = new Signer();
            signer.addWarningListener(warning -> warnings.add(warning.getCategory()));
            signer.addWarningListener(removedListener);
            // A listener removed before signing must never be called; the empty list checked at
            // the end proves it.
            signer.removeWarningListener(removedListener);
            OutputOptions options = new OutputOptions();
            options.setEncryption(new Encryption(null, "user", EnumSet.allOf(Permission.class)));
            // Both calls pass the same encryption options. The second call signs an already signed
            // result and adds SIGNED_DOC_ENCRYPTION_UNCHANGED.
            try (Document result = signer.sign(document, configuration(provider), new MemoryStream(), options)) {
                assertEquals(List.of(WarningCategory.PDF_A_REMOVED), warnings);
                assertNull(result.getConformance().getPdfA());
                signer.sign(result, provider.createSignatureFromCertificate(Pdfs.stream(unreachable), "secret"), new MemoryStream(), options).close();
            }
        }
        // Index 1 is the first warning of the second call. The failed validation information comes
        // last, and other warnings may lie between them.
        assertEquals(WarningCategory.SIGNED_DOC_ENCRYPTION_UNCHANGED, warnings.get(1));
        assertEquals(WarningCategory.ADD_VALIDATION_INFORMATION_FAILED, warnings.get(warnings.size() - 1));
        assertTrue(removed.isEmpty());
    }
}
