package com.obbetra.crypto.providers.pkcs11;

import static com.obbetra.crypto.providers.pkcs11.SoftHsm.*;
import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ExistsException;
import com.obbetra.NotFoundException;
import com.obbetra.PasswordException;
import com.obbetra.Pdfs;
import com.obbetra.crypto.SignaturePaddingType;
import com.obbetra.crypto.providers.Certificate;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;

/** Signing with keys on a SoftHSM2 token (see {@link SoftHsm}). */
class Pkcs11Test {

    /** Verifies the CMS of a signature over its byte range and returns it; its signer certificate must be the given one. */
    static CMSSignedData verify(byte[] pdf, int index, X509Certificate certificate) throws Exception {
        try (PDDocument document = Loader.loadPDF(pdf)) {
            PDSignature signature = document.getSignatureDictionaries().get(index);
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(pdf)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents(pdf)).readObject()));
            SignerInformation info = cms.getSignerInfos().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(info.getSID()).iterator().next();
            assertArrayEquals(certificate.getEncoded(), holder.getEncoded());
            assertTrue(info.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(certificate)));
            return cms;
        }
    }

    @Test
    void signsWithACertificateOnTheToken() throws Exception {
        MemoryStream out = new MemoryStream();
        try (Module module = Module.load(library()); Document document = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))))) {
            Device device = module.getDevices().getSingle();
            assertEquals(1, module.getDevices().size());
            assertEquals("Test token", device.getDescription());
            assertEquals("SoftHSM project", device.getManufacturerID());
            try (Session session = device.createSession(PIN)) {
                Certificate certificate = session.getCertificates().stream().filter(c -> c.getName().equals("Token Signer")).findFirst().get();
                assertEquals("Stand-in Test CA", certificate.getIssuer());
                assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(SIGNER.certificate().getEncoded())),
                        certificate.getFingerprint());
                assertTrue(certificate.getHasPrivateKey());
                session.setTimestampUrl(URI.create(server.url() + "/tsa"));
                SignatureConfiguration configuration = session.createSignatureFromName("Token Signer");
                configuration.setAddTimestamp(true);
                try (Document signed = new Signer().sign(document, configuration, out)) {
                    DocumentSignature field = (DocumentSignature) signed.getSignatureFields().get(0);
                    assertEquals("Token Signer", field.getName());
                    MemoryStream stamped = new MemoryStream();
                    new Signer().addTimestamp(signed, session.createTimestamp(), stamped).close();
                    try (Document withStamp = Document.open(Pdfs.stream(stamped.toByteArray()))) {
                        assertTrue(withStamp.getSignatureFields().get(1) instanceof DocumentTimestamp);
                    }
                }
            }
        }
        CMSSignedData cms = verify(out.toByteArray(), 0, SIGNER.certificate());
        assertEquals(2, cms.getCertificates().getMatches(null).size(), "the CA certificate on the token completes the chain");
        assertNotNull(cms.getSignerInfos().iterator().next().getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken));
    }

    @Test
    void loginNeedsTheRightPinAndNamesMustExist() throws Exception {
        try (Module module = Module.load(library())) {
            Device device = module.getDevices().getSingle();
            RuntimeException wrapped = assertThrows(RuntimeException.class, () -> device.createSession("0000"));
            assertTrue(wrapped.getCause() instanceof PasswordException);
            try (Session session = device.createSession(null)) {
                assertThrows(PasswordException.class, () -> session.login("0000"));
                assertTrue(session.getCertificates().stream().noneMatch(Certificate::getHasPrivateKey), "private keys are hidden before login");
                assertThrows(NotFoundException.class, () -> session.createSignatureFromName("Token Signer"));
                session.login(PIN);
                assertNotNull(session.createSignatureFromName("Token Signer"));
                assertThrows(NotFoundException.class, () -> session.createSignatureFromName("Nobody"));
            }
        }
    }

    @Test
    void findsKeysByLabelAndIdWithTheCertificateGiven() throws Exception {
        byte[] pdf = Pdfs.bytes(Pdfs.text(1));
        MemoryStream once = new MemoryStream();
        MemoryStream twice = new MemoryStream();
        try (Module module = Module.load(library()); Session session = module.getDevices().getSingle().createSession(PIN);
                Document document = Document.open(Pdfs.stream(pdf))) {
            new Signer().sign(document, session.createSignatureFromKeyLabel("ec key", stream(EC.certificate())), once).close();
            SignatureConfiguration byId = session.createSignatureFromKeyId(new byte[] { 0x0a, 0x0b }, stream(LABELLED.certificate()));
            byId.setSignaturePaddingType(SignaturePaddingType.RSA_SSA_PSS);
            byId.addCertificate(stream(server.ca()));
            try (Document signedOnce = Document.open(Pdfs.stream(once.toByteArray()))) {
                new Signer().sign(signedOnce, byId, twice).close();
            }
            assertThrows(NotFoundException.class, () -> session.createSignatureFromKeyLabel("no key", stream(EC.certificate())));
            assertThrows(NotFoundException.class, () -> session.createSignatureFromKeyId(new byte[] { 9 }, stream(EC.certificate())));
        }
        byte[] bytes = twice.toByteArray();
        assertEquals("1.2.840.10045.4.3.2", verify(bytes, 0, EC.certificate()).getSignerInfos().iterator().next().getEncryptionAlgOID());
        CMSSignedData pss = verify(bytes, 1, LABELLED.certificate());
        assertEquals(PKCSObjectIdentifiers.id_RSASSA_PSS.getId(), pss.getSignerInfos().iterator().next().getEncryptionAlgOID());
        assertEquals(2, pss.getCertificates().getMatches(null).size());
    }

    @Test
    void loadsALibraryOnceAtATime() throws Exception {
        try (Module module = Module.load(library())) {
            assertThrows(ExistsException.class, () -> Module.load(library()));
        }
        Module.load(library()).close();
        assertThrows(NotFoundException.class, () -> Module.load("/no/such/libpkcs11.so"));
        Path notALibrary = Files.writeString(Files.createTempFile("pkcs11", ".so"), "not a library");
        assertThrows(IllegalArgumentException.class, () -> Module.load(notALibrary.toString()));
        Files.delete(notALibrary);
    }
}
