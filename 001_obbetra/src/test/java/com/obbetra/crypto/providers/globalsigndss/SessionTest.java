package com.obbetra.crypto.providers.globalsigndss;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.HttpClientHandler;
import com.obbetra.HttpException;
import com.obbetra.Pdfs;
import com.obbetra.PermissionException;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.SignaturePaddingType;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.net.ServerSocket;
import java.net.URI;
import java.security.cert.X509Certificate;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.Test;
import standin.server.Globalsigndss;
import standin.server.Server;

/** Signing through the globalsigndss service, against its stand-in on the stand-in server. */
public class SessionTest {

    static final Server server = Server.shared();
    static final Globalsigndss service = server.globalsigndss();

    static Session session() throws Exception {
        return new Session(URI.create(service.url()), service.apiKey(), service.apiSecret(), new HttpClientHandler());
    }

    /** A signature read back from a signed PDF: the signer's certificate and the CMS signer. */
    public record Signed(X509Certificate certificate, SignerInformation signer) {
        /** The subject in the certificate's order, e.g. CN=Jane Doe,O=Example. */
        public String subject() {
            return X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()).toString();
        }

        public boolean timestamped() {
            return signer.getUnsignedAttributes() != null
                    && signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken) != null;
        }
    }

    /** Signs a new PDF with the configuration and returns the bytes written. */
    public static byte[] sign(com.obbetra.sign.SignatureConfiguration configuration) throws Exception {
        MemoryStream out = new MemoryStream();
        try (Document document = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))))) {
            new Signer().sign(document, configuration, out).close();
        }
        return out.toByteArray();
    }

    /**
     * Reads a signed PDF back: its last field is a DocumentSignature, whose CMS verifies over the
     * byte range with the signer's certificate, which the server's CA issued.
     */
    public static Signed verify(byte[] bytes) throws Exception {
        try (Document document = Document.open(Pdfs.stream(bytes))) {
            assertInstanceOf(DocumentSignature.class, document.getSignatureFields().get(document.getSignatureFields().size() - 1));
        }
        try (PDDocument pdf = Loader.loadPDF(bytes)) {
            PDSignature signature = pdf.getLastSignatureDictionary();
            CMSSignedData cms = new CMSSignedData(new CMSProcessableByteArray(signature.getSignedContent(bytes)),
                    ContentInfo.getInstance(new ASN1InputStream(signature.getContents(bytes)).readObject()));
            SignerInformation signer = cms.getSignerInfos().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) cms.getCertificates().getMatches(signer.getSID()).iterator().next();
            assertTrue(signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(new BouncyCastleProvider()).build(holder)));
            X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(holder);
            certificate.verify(server.ca().getPublicKey());
            return new Signed(certificate, signer);
        }
    }

    @Test
    void signsAndTimestampsThroughTheService() throws Exception {
        try (Session session = session()) {
            SignatureConfiguration signature = session.createSignatureForStaticIdentity();
            assertEquals(HashAlgorithm.SHA256, signature.getHashAlgorithm());
            assertEquals(SignaturePaddingType.RSA_RSA, signature.getSignaturePaddingType());
            signature.setAddTimestamp(true);
            Signed signed = verify(sign(signature));
            assertEquals(service.staticIdentity().certificate(), signed.certificate());
            assertTrue(signed.timestamped());

            Signed dynamic = verify(sign(session.createSignatureForDynamicIdentity("{\"CN\": \"Jane Doe\", \"O\": \"Example\"}")));
            assertEquals("CN=Jane Doe,O=Example", dynamic.subject());
            assertFalse(dynamic.timestamped());

            TimestampConfiguration timestamp = session.createTimestamp();
            assertEquals(HashAlgorithm.SHA256, timestamp.getHashAlgorithm());
            MemoryStream out = new MemoryStream();
            try (Document document = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))));
                    Document stamped = new Signer().addTimestamp(document, timestamp, out)) {
                assertInstanceOf(DocumentTimestamp.class, stamped.getSignatureFields().get(0));
            }

            // Closing logs out: the service refuses the session's configurations from then on.
            session.close();
            assertThrows(PermissionException.class, () -> sign(signature));
        }
    }

    @Test
    void refusesWrongCredentialsIdentitiesAndMissingServers() throws Exception {
        HttpClientHandler http = new HttpClientHandler();
        assertThrows(PermissionException.class, () -> new Session(URI.create(service.url()), service.apiKey(), "wrong", http));
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertThrows(HttpException.class, () -> new Session(URI.create("http://127.0.0.1:" + port + "/dss"), "key", "secret", http));
        try (Session session = session()) {
            assertThrows(HttpException.class, () -> session.createSignatureForDynamicIdentity("{\"O\": \"No common name\"}"));
        }
    }
}
