package com.obbetra.crypto.providers.swisscomsigsrv;

import static com.obbetra.crypto.providers.globalsigndss.SessionTest.sign;
import static com.obbetra.crypto.providers.globalsigndss.SessionTest.verify;
import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.HttpClientHandler;
import com.obbetra.HttpException;
import com.obbetra.Pdfs;
import com.obbetra.PermissionException;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.SignatureFormat;
import com.obbetra.crypto.providers.globalsigndss.SessionTest.Signed;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.sign.Signer;
import com.obbetra.sys.MemoryStream;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.junit.jupiter.api.Test;
import standin.server.Server;
import standin.server.Swisscomsigsrv;

/** Signing through the swisscomsigsrv service, against its stand-in on the stand-in server. */
class SessionTest {

    static final Swisscomsigsrv service = Server.shared().swisscomsigsrv();

    static Session session() throws Exception {
        return new Session(URI.create(service.url()), new HttpClientHandler());
    }

    @Test
    void signsAndTimestampsWithAStaticIdentity() throws Exception {
        try (Session session = session()) {
            SignatureConfiguration signature = session.createSignatureForStaticIdentity(service.staticIdentity(), "Jane Doe");
            signature.setSignatureFormat(SignatureFormat.ETSI_CADES_DETACHED);
            signature.setHashAlgorithm(HashAlgorithm.SHA384);
            signature.setAddTimestamp(true);
            byte[] bytes = sign(signature);
            Signed signed = verify(bytes);
            assertEquals(service.staticKey().certificate(), signed.certificate());
            assertTrue(signed.timestamped());
            assertNotNull(signed.signer().getSignedAttributes().get(PKCSObjectIdentifiers.id_aa_signingCertificateV2));
            try (Document document = Document.open(Pdfs.stream(bytes))) {
                assertEquals("Jane Doe", ((DocumentSignature) document.getSignatureFields().get(0)).getName());
            }

            MemoryStream out = new MemoryStream();
            try (Document document = Document.open(Pdfs.stream(Pdfs.bytes(Pdfs.text(1))));
                    Document stamped = new Signer().addTimestamp(document, session.createTimestamp(service.staticIdentity()), out)) {
                assertInstanceOf(DocumentTimestamp.class, stamped.getSignatureFields().get(0));
            }
        }
    }

    @Test
    void onDemandSignatureWaitsUntilTheConsentUrlIsOpened() throws Exception {
        List<URI> told = new ArrayList<>();
        StepUp stepUp = new StepUp("+41790000000", "Sign the contract?", "en");
        stepUp.addConsentRequiredListener(e -> {
            told.add(e.getUrl());
            try {
                HttpClient.newHttpClient().send(HttpRequest.newBuilder(e.getUrl()).build(), HttpResponse.BodyHandlers.discarding());
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        });
        List<URI> toldRemoved = new ArrayList<>();
        StepUp.ConsentRequiredListener removed = e -> toldRemoved.add(e.getUrl());
        stepUp.addConsentRequiredListener(removed);
        stepUp.removeConsentRequiredListener(removed);
        try (Session session = session()) {
            Signed signed = verify(sign(session.createSignatureForOnDemandIdentity(service.onDemandIdentity(), "CN=Max Muster,O=Example,C=CH", stepUp)));
            assertEquals("CN=Max Muster,O=Example,C=CH", signed.subject());
            assertEquals(1, told.size());
            assertTrue(toldRemoved.isEmpty());
            assertTrue(told.get(0).isAbsolute());
            assertTrue(service.consents().contains(told.get(0).toString()));
        }
    }

    @Test
    void refusesUnknownIdentitiesMissingConsentAndMissingServers() throws Exception {
        try (Session session = session()) {
            assertThrows(PermissionException.class, () -> sign(session.createSignatureForStaticIdentity("nobody", "Jane Doe")));
            assertThrows(IllegalArgumentException.class, () -> session.createSignatureForStaticIdentity(service.staticIdentity(), "x")
                    .setHashAlgorithm(HashAlgorithm.MD5));
            assertThrows(IllegalArgumentException.class, () -> session.createSignatureForOnDemandIdentity(service.onDemandIdentity(), "no DN", null));
            service.consentTimeout(Duration.ofSeconds(1));
            try {
                StepUp nobodyOpens = new StepUp("+41790000000", "Sign?", "en");
                assertThrows(PermissionException.class,
                        () -> sign(session.createSignatureForOnDemandIdentity(service.onDemandIdentity(), "CN=Max Muster", nobodyOpens)));
            } finally {
                service.consentTimeout(Duration.ofMinutes(5));
            }
        }
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        assertThrows(HttpException.class, () -> new Session(URI.create("http://127.0.0.1:" + port + "/service"), new HttpClientHandler()));
    }
}
