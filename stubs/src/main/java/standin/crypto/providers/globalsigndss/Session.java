// Part of the stand-in for the native libraries: a session with the globalsigndss signing service.
package standin.crypto.providers.globalsigndss;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import standin.Failure;
import standin.HttpClientHandler;
import standin.crypto.providers.Provider;
import standin.sign.Cms;
import standin.sign.TimestampConfiguration;

/**
 * Stand-in for com.obbetra.crypto.providers.globalsigndss.Session: a session with the service at
 * the caller's URL, every call made with the caller's HttpClientHandler. The protocol is the
 * stand-in's own (served by standin.server.Globalsigndss), relative to that URL:
 * <ul>
 * <li>{@code POST login} with {@code Authorization: Basic} API key and secret: the access token
 * (text), sent as {@code Authorization: Bearer} from then on, and in the header
 * {@code Timestamp-Url} the session's RFC 3161 time-stamp URL;</li>
 * <li>{@code GET identity} (the static identity) or {@code POST identity} with the dynamic
 * identity's JSON: the identity's certificate chain (PEM), its id, hash algorithm and padding in
 * the headers {@code Identity}, {@code Hash-Algorithm} (e.g. SHA256), {@code Signature-Padding}
 * (PKCS1 or PSS);</li>
 * <li>{@code POST identity/<id>/sign} with a digest: the signature value;</li>
 * <li>{@code POST logout}: ends the session (on close).</li>
 * </ul>
 */
public class Session extends Provider {

    private final String url;
    private final HttpClientHandler http;
    private final String token;

    /** Logs in; bad credentials: code 23, no or a wrong answer: 24, an unavailable service: 25. */
    public Session(String url, String apiKey, String apiSecret, HttpClientHandler http, Object handler) {
        this.url = url.replaceAll("/+$", "");
        this.http = http;
        String basic = Base64.getEncoder().encodeToString((apiKey + ":" + apiSecret).getBytes(StandardCharsets.UTF_8));
        HttpResponse<byte[]> answer = http.send(request("login", null).header("Authorization", "Basic " + basic).POST(HttpRequest.BodyPublishers.noBody()));
        token = new String(answer.body(), StandardCharsets.UTF_8).trim();
        set("TimestampUrl", answer.headers().firstValue("Timestamp-Url").orElse(null));
    }

    @Override
    public int getType() {
        return 1;
    }

    public SignatureConfiguration createSignatureForStaticIdentityNative() {
        return identity(request("identity", token).GET());
    }

    public SignatureConfiguration createSignatureForDynamicIdentityNative(String identity) {
        return identity(request("identity", token).header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(identity, StandardCharsets.UTF_8)));
    }

    public TimestampConfiguration createTimestampNative() {
        return new TimestampConfiguration(this);
    }

    /** Ends the session at the service (a failure there does not keep it open here). */
    @Override
    public boolean close() {
        try {
            http.send(request("logout", token).POST(HttpRequest.BodyPublishers.noBody()));
        } catch (Failure e) {
            // the session is closed on this side anyway
        }
        return super.close();
    }

    /** The service's signature value for a digest, made with the identity's key. */
    byte[] sign(String identity, byte[] digest) {
        return http.send(request("identity/" + identity + "/sign", token).header("Content-Type", "application/octet-stream")
                .POST(HttpRequest.BodyPublishers.ofByteArray(digest))).body();
    }

    private SignatureConfiguration identity(HttpRequest.Builder request) {
        HttpResponse<byte[]> answer = http.send(request);
        try {
            List<X509Certificate> chain = new ArrayList<>();
            for (var certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(answer.body())))
                chain.add((X509Certificate) certificate);
            String hash = answer.headers().firstValue("Hash-Algorithm").orElse("SHA256");
            int code = 1;
            while (!Cms.hashName(code).equals(hash))
                code++;
            int padding = "PSS".equals(answer.headers().firstValue("Signature-Padding").orElse(null)) ? 2 : 1;
            return new SignatureConfiguration(this, answer.headers().firstValue("Identity").orElseThrow(), code, padding, chain);
        } catch (Exception e) {
            throw new Failure(Failure.HTTP, "The service's identity answer is not valid: " + e.getMessage(), e);
        }
    }

    private HttpRequest.Builder request(String path, String bearer) {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(url + "/" + path));
        return bearer == null ? request : request.header("Authorization", "Bearer " + bearer);
    }
}
