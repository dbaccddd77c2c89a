// Part of the stand-in for the native libraries: the outside servers that signing needs.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.CRLNumber;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.DistributionPointName;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v2CRLBuilder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cert.ocsp.BasicOCSPRespBuilder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPReq;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.OCSPRespBuilder;
import org.bouncycastle.cert.ocsp.Req;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.UnknownStatus;
import org.bouncycastle.cert.ocsp.jcajce.JcaBasicOCSPRespBuilder;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TSPAlgorithms;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampResponseGenerator;
import org.bouncycastle.tsp.TimeStampTokenGenerator;

/**
 * The stand-in for the outside servers that signing needs: one JDK HttpServer on 127.0.0.1 (an
 * ephemeral port) with a test CA made at start. Routes:
 * <ul>
 * <li>{@code POST /tsa}: RFC 3161 time-stamp authority, stamps what it is sent;</li>
 * <li>{@code POST /ocsp} (or {@code GET /ocsp/<base64>}): OCSP for the certificates the CA issued;</li>
 * <li>{@code GET /crl}: the CA's current CRL; {@code GET /ca.cer}: the CA certificate;</li>
 * <li>{@code /status/<code>}: answers that HTTP status, for clients' error paths;</li>
 * <li>{@code /globalsigndss/} and {@code /swisscomsigsrv/}: stand-ins of the two remote signing
 * services ({@link Globalsigndss}, {@link Swisscomsigsrv}).</li>
 * </ul>
 * The certificates it issues point at it (AIA OCSP and CA issuers, CRL distribution point). Later
 * routes are added with {@link #route}. Run as a program it prints its base URL and writes a
 * PKCS#12 signing certificate.
 */
public final class Server {

    /** A private key with its certificate chain, the certificate first and the CA last. */
    public record Credential(PrivateKey key, X509Certificate... chain) {
        public X509Certificate certificate() {
            return chain[0];
        }

        /** The key and chain as a PKCS#12 file. */
        public byte[] pkcs12(String password) {
            try {
                KeyStore store = KeyStore.getInstance("PKCS12");
                store.load(null, null);
                store.setKeyEntry("signer", key, password.toCharArray(), chain);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                store.store(out, password.toCharArray());
                return out.toByteArray();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Server shared;

    private final HttpServer http;
    private final String url;
    private final Credential ca;
    private final Credential tsa;
    private final AtomicLong serials = new AtomicLong(System.currentTimeMillis());
    private final Set<BigInteger> issued = ConcurrentHashMap.newKeySet();
    private final Map<BigInteger, Date> revoked = new ConcurrentHashMap<>();
    private final Globalsigndss globalsigndss;
    private final Swisscomsigsrv swisscomsigsrv;

    private Server() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "stand-in server");
            thread.setDaemon(true);
            return thread;
        }));
        url = "http://127.0.0.1:" + http.getAddress().getPort();
        Instant now = Instant.now();
        KeyPair caKeys = keys();
        X500Name caName = new X500Name("CN=Stand-in Test CA,O=Stand-in");
        X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(caName, serial(), Date.from(now.minus(Duration.ofDays(1))),
                Date.from(now.plus(Duration.ofDays(3650))), caName, caKeys.getPublic());
        JcaX509ExtensionUtils utils = utils();
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(caKeys.getPublic()));
        ca = new Credential(caKeys.getPrivate(), certificate(builder.build(signer(caKeys.getPrivate()))));
        tsa = issue("Stand-in Time-Stamp Authority", now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(3650)), KeyPurposeId.id_kp_timeStamping);
        route("/tsa", this::timestamp);
        route("/ocsp", this::ocsp);
        route("/crl", exchange -> answer(exchange, 200, "application/pkix-crl", crl()));
        route("/ca.cer", exchange -> answer(exchange, 200, "application/pkix-cert", ca.certificate().getEncoded()));
        route("/status/", exchange -> answer(exchange, Integer.parseInt(exchange.getRequestURI().getPath().substring(8)), "text/plain", new byte[0]));
        globalsigndss = new Globalsigndss(this);
        swisscomsigsrv = new Swisscomsigsrv(this);
        http.start();
    }

    /** A handler that may throw; what it throws is answered with status 500. */
    public interface Handler {
        void handle(HttpExchange exchange) throws Exception;
    }

    /** Starts a new server with its own CA. */
    public static Server start() {
        try {
            return new Server();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server of this JVM, started on first use. */
    public static synchronized Server shared() {
        if (shared == null)
            shared = start();
        return shared;
    }

    /** The base URL, e.g. http://127.0.0.1:40123 (routes are appended: url() + "/tsa"). */
    public String url() {
        return url;
    }

    /** The CA certificate: the trust anchor of everything the server issues. */
    public X509Certificate ca() {
        return ca.certificate();
    }

    /** The time-stamp authority's key and chain. */
    public Credential tsa() {
        return tsa;
    }

    /** The stand-in of the globalsigndss signing service. */
    public Globalsigndss globalsigndss() {
        return globalsigndss;
    }

    /** The stand-in of the swisscomsigsrv signing service. */
    public Swisscomsigsrv swisscomsigsrv() {
        return swisscomsigsrv;
    }

    /** Adds a route: requests to this path (and below it) go to the handler. */
    public void route(String path, Handler handler) {
        http.createContext(path, exchange -> {
            try {
                handler.handle(exchange);
            } catch (Exception e) {
                answer(exchange, 500, "text/plain", String.valueOf(e).getBytes());
            } finally {
                exchange.close();
            }
        });
    }

    public void stop() {
        http.stop(0);
    }

    /** Issues a signing certificate valid from a day ago for two years (a name with "=" is the whole subject). */
    public Credential issue(String commonName) {
        Instant now = Instant.now();
        return issue(commonName, now.minus(Duration.ofDays(1)), now.plus(Duration.ofDays(730)));
    }

    /** Issues a signing certificate valid in the given period (one in the past is expired). */
    public Credential issue(String commonName, Instant notBefore, Instant notAfter) {
        return issue(commonName, notBefore, notAfter, null);
    }

    /** Revokes a certificate that the server issued, from now on. */
    public void revoke(X509Certificate certificate) {
        // Every revocation here is dated at the call and shown with the reason keyCompromise, both
        // in the OCSP answers and in the CRL. A real CA instead records the reason and time given
        // when the revocation is requested.
        revoked.put(certificate.getSerialNumber(), new Date());
    }

    private Credential issue(String commonName, Instant notBefore, Instant notAfter, KeyPurposeId purpose) {
        try {
            KeyPair keys = keys();
            BigInteger serial = serial();
            X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(ca.certificate(), serial, Date.from(notBefore),
                    Date.from(notAfter), new X500Name(commonName.contains("=") ? commonName : "CN=" + commonName + ",O=Stand-in"), keys.getPublic());
            JcaX509ExtensionUtils utils = utils();
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.nonRepudiation));
            if (purpose != null)
                builder.addExtension(Extension.extendedKeyUsage, true, new ExtendedKeyUsage(purpose));
            builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keys.getPublic()));
            builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(ca.certificate()));
            builder.addExtension(Extension.authorityInfoAccess, false, new AuthorityInformationAccess(new AccessDescription[] {
                new AccessDescription(AccessDescription.id_ad_ocsp, uri("/ocsp")),
                new AccessDescription(AccessDescription.id_ad_caIssuers, uri("/ca.cer")) }));
            builder.addExtension(Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] {
                new DistributionPoint(new DistributionPointName(new GeneralNames(uri("/crl"))), null, null) }));
            issued.add(serial);
            return new Credential(keys.getPrivate(), certificate(builder.build(signer(ca.key()))), ca.certificate());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void timestamp(HttpExchange exchange) throws Exception {
        TimeStampRequest request = new TimeStampRequest(exchange.getRequestBody().readAllBytes());
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        TimeStampTokenGenerator tokens = new TimeStampTokenGenerator(
                new JcaSignerInfoGeneratorBuilder(digests).build(signer(tsa.key()), tsa.certificate()),
                digests.get(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256)),
                new ASN1ObjectIdentifier("1.3.6.1.4.1.99999.1"));
        tokens.addCertificates(new JcaCertStore(List.of(tsa.chain())));
        Set<ASN1ObjectIdentifier> accepted = new HashSet<>(TSPAlgorithms.ALLOWED);
        accepted.addAll(TSPAlgorithms.LEGACY);
        byte[] reply = new TimeStampResponseGenerator(tokens, accepted).generate(request, serial(), new Date()).getEncoded();
        answer(exchange, 200, "application/timestamp-reply", reply);
    }

    private void ocsp(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath();
        byte[] body = "POST".equals(exchange.getRequestMethod()) ? exchange.getRequestBody().readAllBytes()
                : Base64.getDecoder().decode(URLDecoder.decode(path.substring(path.lastIndexOf('/') + 1), StandardCharsets.UTF_8));
        OCSPReq request = new OCSPReq(body);
        DigestCalculatorProvider digests = new JcaDigestCalculatorProviderBuilder().build();
        X509CertificateHolder issuer = new JcaX509CertificateHolder(ca.certificate());
        BasicOCSPRespBuilder builder = new JcaBasicOCSPRespBuilder(ca.certificate().getPublicKey(),
                digests.get(CertificateID.HASH_SHA1));
        Date now = new Date();
        Date next = new Date(now.getTime() + Duration.ofDays(1).toMillis());
        for (Req one : request.getRequestList()) {
            BigInteger serial = one.getCertID().getSerialNumber();
            CertificateStatus status = !one.getCertID().matchesIssuer(issuer, digests) || !issued.contains(serial) ? new UnknownStatus()
                    : revoked.containsKey(serial) ? new RevokedStatus(revoked.get(serial), CRLReason.keyCompromise) : CertificateStatus.GOOD;
            builder.addResponse(one.getCertID(), status, now, next);
        }
        Extension nonce = request.getExtension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce);
        if (nonce != null)
            builder.setResponseExtensions(new Extensions(nonce));
        OCSPResp response = new OCSPRespBuilder().build(OCSPRespBuilder.SUCCESSFUL,
                builder.build(signer(ca.key()), new X509CertificateHolder[] { issuer }, now));
        answer(exchange, 200, "application/ocsp-response", response.getEncoded());
    }

    private byte[] crl() throws Exception {
        Date now = new Date();
        X509v2CRLBuilder builder = new X509v2CRLBuilder(new JcaX509CertificateHolder(ca.certificate()).getSubject(), now);
        builder.setNextUpdate(new Date(now.getTime() + Duration.ofDays(1).toMillis()));
        revoked.forEach((serial, date) -> builder.addCRLEntry(serial, date, CRLReason.keyCompromise));
        builder.addExtension(Extension.authorityKeyIdentifier, false, utils().createAuthorityKeyIdentifier(ca.certificate()));
        builder.addExtension(Extension.cRLNumber, false, new CRLNumber(BigInteger.valueOf(now.getTime())));
        return builder.build(signer(ca.key())).getEncoded();
    }

    static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private GeneralName uri(String path) {
        return new GeneralName(GeneralName.uniformResourceIdentifier, url + path);
    }

    private BigInteger serial() {
        return BigInteger.valueOf(serials.incrementAndGet());
    }

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static ContentSigner signer(PrivateKey key) {
        try {
            return new JcaContentSignerBuilder("SHA256withRSA").build(key);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JcaX509ExtensionUtils utils() {
        try {
            return new JcaX509ExtensionUtils();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static X509Certificate certificate(X509CertificateHolder holder) {
        try {
            return new JcaX509CertificateConverter().getCertificate(holder);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the server until it is stopped: {@code Server [file.p12 [password]]} writes a signing
     * certificate "Stand-in Signer" issued by its CA to the file (default signer.p12, password
     * "secret") and prints the base URL and the routes.
     */
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args.length > 0 ? args[0] : "signer.p12");
        String password = args.length > 1 ? args[1] : "secret";
        Server server = start();
        Files.write(file, server.issue("Stand-in Signer").pkcs12(password));
        System.out.println("Stand-in server running at " + server.url());
        System.out.println("  time-stamp authority: " + server.url() + "/tsa");
        System.out.println("  OCSP: " + server.url() + "/ocsp, CRL: " + server.url() + "/crl, CA certificate: " + server.url() + "/ca.cer");
        System.out.println("  globalsigndss service: " + server.globalsigndss().url() + " (API key: " + server.globalsigndss().apiKey()
                + ", API secret: " + server.globalsigndss().apiSecret() + ")");
        System.out.println("  swisscomsigsrv service: " + server.swisscomsigsrv().url() + " (static identity: "
                + server.swisscomsigsrv().staticIdentity() + ", on-demand identity: " + server.swisscomsigsrv().onDemandIdentity() + ")");
        System.out.println("Signing certificate written to " + file + " (password: " + password + ")");
        System.out.println("Stop it with Ctrl+C.");
        Thread.currentThread().join();
    }
}
