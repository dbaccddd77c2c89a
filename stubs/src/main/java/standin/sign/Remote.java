// Part of the stand-in for the native libraries: the HTTP calls that signing makes.
package standin.sign;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ocsp.OCSPObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.CRLDistPoint;
import org.bouncycastle.asn1.x509.DistributionPoint;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.CertificateID;
import org.bouncycastle.cert.ocsp.OCSPReqBuilder;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampRequest;
import org.bouncycastle.tsp.TimeStampRequestGenerator;
import org.bouncycastle.tsp.TimeStampResponse;
import standin.Failure;

/**
 * HTTP calls to a time-stamp authority and to OCSP and CRL responders, at whatever URL is given.
 * An unreachable server or an error answer is a failure with code 24 (HttpException), a 503 one
 * with code 25 (RetryException).
 */
public final class Remote {

    private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private static final SecureRandom random = new SecureRandom();

    private Remote() {
    }

    /** Posts a body (GET where it is null) and returns the answer's body; user:password in the URL goes as basic authentication. */
    public static byte[] call(String url, String contentType, byte[] body) {
        try {
            String user = URI.create(url).getRawUserInfo();
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url.replaceFirst("//[^/]*@", "//"))).timeout(Duration.ofSeconds(30));
            if (user != null)
                request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString(URLDecoder.decode(user, StandardCharsets.UTF_8)
                        .getBytes(StandardCharsets.UTF_8)));
            if (body != null)
                request.header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofByteArray(body));
            HttpResponse<byte[]> response = client.send(request.build(), HttpResponse.BodyHandlers.ofByteArray());
            if (response.statusCode() == 503)
                throw new Failure(Failure.RETRY, url + " is unavailable (HTTP 503), try again later.");
            if (response.statusCode() != 200)
                throw new Failure(Failure.HTTP, url + " answered HTTP " + response.statusCode() + ".");
            return response.body();
        } catch (IOException | IllegalArgumentException e) {
            throw new Failure(Failure.HTTP, "No answer from " + url + ": " + e, e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new Failure(Failure.HTTP, "Interrupted while calling " + url + ".", e);
        }
    }

    /** An RFC 3161 time-stamp token (DER CMS) for a digest made with the hash algorithm (code). */
    public static byte[] timestamp(String url, int hashAlgorithm, byte[] digest) {
        if (url == null)
            throw new IllegalStateException("No time-stamp URL is set.");
        TimeStampRequestGenerator generator = new TimeStampRequestGenerator();
        generator.setCertReq(true);
        TimeStampRequest request = generator.generate(Cms.hashOid(hashAlgorithm), digest, new BigInteger(64, random));
        try {
            TimeStampResponse response = new TimeStampResponse(call(url, "application/timestamp-query", request.getEncoded()));
            response.validate(request);
            if (response.getTimeStampToken() == null)
                throw new Failure(Failure.HTTP, "The time-stamp authority refused: " + response.getStatusString());
            return response.getTimeStampToken().getEncoded();
        } catch (Failure e) {
            throw e;
        } catch (Exception e) {
            throw new Failure(Failure.HTTP, "The time-stamp authority's answer is not valid: " + e.getMessage(), e);
        }
    }

    /** The OCSP response (DER) for a certificate from the responder named in it; null if it names none. */
    public static byte[] ocsp(X509Certificate certificate, X509Certificate issuer) {
        try {
            AuthorityInformationAccess access = AuthorityInformationAccess.fromExtensions(extensions(certificate));
            String url = null;
            for (AccessDescription description : access == null ? new AccessDescription[0] : access.getAccessDescriptions()) {
                if (description.getAccessMethod().equals(AccessDescription.id_ad_ocsp))
                    url = uri(description.getAccessLocation());
            }
            if (url == null)
                return null;
            CertificateID id = new CertificateID(new JcaDigestCalculatorProviderBuilder().build().get(CertificateID.HASH_SHA1),
                    new JcaX509CertificateHolder(issuer), certificate.getSerialNumber());
            byte[] nonce = new byte[16];
            random.nextBytes(nonce);
            byte[] request = new OCSPReqBuilder().addRequest(id).setRequestExtensions(new Extensions(
                    new Extension(OCSPObjectIdentifiers.id_pkix_ocsp_nonce, false, new DEROctetString(nonce)))).build().getEncoded();
            byte[] answer = call(url, "application/ocsp-request", request);
            if (new OCSPResp(answer).getStatus() != OCSPResp.SUCCESSFUL)
                throw new Failure(Failure.HTTP, "The OCSP responder " + url + " answered status " + new OCSPResp(answer).getStatus() + ".");
            return answer;
        } catch (Failure e) {
            throw e;
        } catch (Exception e) {
            throw new Failure(Failure.HTTP, "No OCSP response for " + certificate.getSubjectX500Principal() + ": " + e.getMessage(), e);
        }
    }

    /** The CRL (DER) from the first distribution point named in a certificate; null if it names none. */
    public static byte[] crl(X509Certificate certificate) {
        CRLDistPoint points = CRLDistPoint.fromExtensions(extensions(certificate));
        for (DistributionPoint point : points == null ? new DistributionPoint[0] : points.getDistributionPoints()) {
            if (point.getDistributionPoint() == null || point.getDistributionPoint().getType() != 0)
                continue;
            for (GeneralName name : GeneralNames.getInstance(point.getDistributionPoint().getName()).getNames()) {
                String url = uri(name);
                if (url == null)
                    continue;
                byte[] crl = call(url, null, null);
                try {
                    CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(crl));
                } catch (Exception e) {
                    throw new Failure(Failure.HTTP, url + " answered no CRL.", e);
                }
                return crl;
            }
        }
        return null;
    }

    private static Extensions extensions(X509Certificate certificate) {
        try {
            return new JcaX509CertificateHolder(certificate).getExtensions();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String uri(GeneralName name) {
        return name.getTagNo() == GeneralName.uniformResourceIdentifier ? name.getName().toString() : null;
    }
}
