// Part of the stand-in for the native libraries: a session with the swisscomsigsrv signing service.
package standin.crypto.providers.swisscomsigsrv;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.stream.Collectors;
import standin.Failure;
import standin.HttpClientHandler;
import standin.crypto.providers.Provider;

/**
 * Stand-in for com.obbetra.crypto.providers.swisscomsigsrv.Session: a session with the service at
 * the caller's URL, every call made with the caller's HttpClientHandler. The protocol is the
 * stand-in's own (served by standin.server.Swisscomsigsrv), relative to that URL:
 * <ul>
 * <li>{@code GET /}: the service answers (the session checks it is there);</li>
 * <li>{@code POST sign}, a form: identity, name (static identity) or dn (on-demand identity),
 * msisdn, message, language (step-up), hash (e.g. SHA256), digest (base64), format (pkcs7 or
 * cades), timestamp (true or false). The answer is the CMS signature, or 202 where the user's
 * consent is needed: the header {@code Consent-Url} is the page the user opens, {@code Location}
 * the URL to poll (202 until consent, then the CMS; 403 where it is not given in time);</li>
 * <li>{@code POST timestamp/<identity>}: RFC 3161 time-stamps for that identity.</li>
 * </ul>
 */
public class Session extends Provider {

    /** How long signing waits for the user's consent at most. */
    private static final long CONSENT_BOUND = 10 * 60 * 1000L;

    private final String url;
    private final HttpClientHandler http;

    /** Opens a session: the service must answer (refused: code 23, no or a wrong answer: 24). */
    public Session(String url, HttpClientHandler http, Object handler) {
        this.url = url.replaceAll("/+$", "");
        this.http = http;
        http.send(HttpRequest.newBuilder(URI.create(this.url + "/")).GET());
    }

    @Override
    public int getType() {
        return 2;
    }

    public SignatureConfiguration createSignatureForStaticIdentityNative(String identity, String name) {
        return new SignatureConfiguration(this, identity, name, null, null);
    }

    public SignatureConfiguration createSignatureForOnDemandIdentityNative(String identity, String distinguishedName, StepUp stepUp, Object s) {
        return new SignatureConfiguration(this, identity, null, distinguishedName, stepUp);
    }

    public TimestampConfiguration createTimestampNative(String identity) {
        return new TimestampConfiguration(this, url + "/timestamp/" + URLEncoder.encode(identity, StandardCharsets.UTF_8));
    }

    /**
     * The service's CMS signature for a signing request. Where the service asks for consent, the
     * step-up's listeners get the consent URL and the result is polled for until it comes.
     */
    byte[] sign(Map<String, String> form, StepUp stepUp) {
        String body = form.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).collect(Collectors.joining("&"));
        HttpResponse<byte[]> answer = http.send(HttpRequest.newBuilder(URI.create(url + "/sign"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)));
        if (answer.statusCode() == 202) {
            String poll = answer.headers().firstValue("Location").orElseThrow(() -> new Failure(Failure.HTTP, "The service gave no URL to poll."));
            String consent = answer.headers().firstValue("Consent-Url").orElse(null);
            if (stepUp != null && consent != null)
                stepUp.consentRequired(consent);
            long deadline = System.currentTimeMillis() + CONSENT_BOUND;
            while (answer.statusCode() == 202) {
                if (System.currentTimeMillis() > deadline)
                    throw new Failure(Failure.RETRY, "The consent was not given in time: " + consent);
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new Failure(Failure.HTTP, "Interrupted while waiting for consent.", e);
                }
                answer = http.send(HttpRequest.newBuilder(URI.create(poll)).GET());
            }
        }
        return answer.body();
    }
}
