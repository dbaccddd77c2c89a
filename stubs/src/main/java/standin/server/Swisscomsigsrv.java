// Part of the stand-in for the native libraries: a stand-in of the swisscomsigsrv signing service.
package standin.server;

import static standin.server.Globalsigndss.text;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.sign.Cms;

/**
 * The stand-in of the swisscomsigsrv signing service, under {@code /swisscomsigsrv} of the
 * {@link Server}; its protocol is the one the stand-in session speaks
 * (standin.crypto.providers.swisscomsigsrv.Session). It accepts a static identity, whose key it
 * holds, and an on-demand identity, for which it makes a key and a certificate of the asked
 * distinguished name from the server's CA at each signature (names settable). It returns the
 * whole CMS for a digest, with a time-stamp from the server's TSA where asked. A request with a
 * step-up (MSISDN) waits for consent: it is signed once its consent URL has been opened, and
 * refused (403) when that does not happen within the consent timeout (settable, default 5 min).
 */
public final class Swisscomsigsrv {

    /** A request waiting for consent. */
    private static final class Pending {
        final Map<String, String> request;
        final Instant expires;
        volatile boolean consented;

        Pending(Map<String, String> request, Instant expires) {
            this.request = request;
            this.expires = expires;
        }
    }

    private final Server server;
    private final Server.Credential staticKey;
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    private final List<String> consents = new CopyOnWriteArrayList<>();
    private volatile String staticIdentity = "stand-in-static";
    private volatile String onDemandIdentity = "stand-in-on-demand";
    private volatile Duration consentTimeout = Duration.ofMinutes(5);

    Swisscomsigsrv(Server server) {
        this.server = server;
        staticKey = server.issue("Stand-in Static Signer");
        server.route("/swisscomsigsrv/", this::handle);
    }

    /** The service URL that a session is given. */
    public String url() {
        return server.url() + "/swisscomsigsrv";
    }

    public String staticIdentity() {
        return staticIdentity;
    }

    public String onDemandIdentity() {
        return onDemandIdentity;
    }

    /** Sets the names of the static and the on-demand identity that the service accepts. */
    public void identities(String staticIdentity, String onDemandIdentity) {
        this.staticIdentity = staticIdentity;
        this.onDemandIdentity = onDemandIdentity;
    }

    /** The static identity's key and chain. */
    public Server.Credential staticKey() {
        return staticKey;
    }

    /** How long a request waits for its consent URL to be opened. */
    public void consentTimeout(Duration timeout) {
        consentTimeout = timeout;
    }

    /** The consent URLs opened so far. */
    public List<String> consents() {
        return consents;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/swisscomsigsrv/".length());
        if (path.isEmpty()) {
            text(exchange, 200, "The stand-in signing service is ready.");
        } else if (path.startsWith("timestamp/")) {
            String identity = URLDecoder.decode(path.substring(10), StandardCharsets.UTF_8);
            if (identity.equals(staticIdentity) || identity.equals(onDemandIdentity))
                server.timestamp(exchange);
            else
                text(exchange, 403, "Unknown identity " + identity + ".");
        } else if (path.equals("sign") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> request = new HashMap<>();
            for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                String[] parts = pair.split("=", 2);
                request.put(parts[0], parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
            }
            String identity = request.get("identity");
            if (!staticIdentity.equals(identity) && !onDemandIdentity.equals(identity)) {
                text(exchange, 403, "Unknown identity " + identity + ".");
            } else if (onDemandIdentity.equals(identity) && request.get("dn") == null) {
                text(exchange, 400, "An on-demand identity needs a distinguished name.");
            } else if (request.get("msisdn") != null && onDemandIdentity.equals(identity)) {
                String id = UUID.randomUUID().toString();
                pending.put(id, new Pending(request, Instant.now().plus(consentTimeout)));
                exchange.getResponseHeaders().set("Consent-Url", url() + "/consent/" + id);
                exchange.getResponseHeaders().set("Location", url() + "/pending/" + id);
                text(exchange, 202, "Waiting for the consent of " + request.get("msisdn") + ".");
            } else {
                sign(exchange, request);
            }
        } else if (path.startsWith("consent/") && pending.containsKey(path.substring(8))) {
            pending.get(path.substring(8)).consented = true;
            consents.add(url() + "/" + path);
            text(exchange, 200, "Consent given. You may close this page.");
        } else if (path.startsWith("pending/") && pending.containsKey(path.substring(8))) {
            Pending request = pending.get(path.substring(8));
            if (request.consented || Instant.now().isAfter(request.expires))
                pending.remove(path.substring(8));
            if (request.consented)
                sign(exchange, request.request);
            else if (Instant.now().isAfter(request.expires))
                text(exchange, 403, "The consent was not given in time.");
            else
                text(exchange, 202, "Waiting for consent.");
        } else {
            text(exchange, 404, "No such service call.");
        }
    }

    private void sign(HttpExchange exchange, Map<String, String> request) throws Exception {
        int hash = 1;
        while (hash < 10 && !Cms.hashName(hash).equals(request.get("hash")))
            hash++;
        byte[] digest = Base64.getDecoder().decode(request.getOrDefault("digest", ""));
        if (hash == 10 || digest.length != Cms.digest(hash, new byte[0]).length) {
            text(exchange, 400, "Send a digest and its hash algorithm.");
            return;
        }
        Server.Credential credential;
        try {
            credential = onDemandIdentity.equals(request.get("identity")) ? server.issue(request.get("dn")) : staticKey;
        } catch (IllegalStateException e) {
            text(exchange, 400, "Not a valid distinguished name: " + request.get("dn"));
            return;
        }
        Cms.Key key = new Cms.Key() {
            public List<X509Certificate> chain() {
                return List.of(credential.chain());
            }

            public byte[] sign(String algorithm, byte[] data) {
                try {
                    Signature signature = Signature.getInstance(algorithm, Cms.BC);
                    signature.initSign(credential.key());
                    signature.update(data);
                    return signature.sign();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        byte[] cms = Cms.signDigest(digest, key, hash, 0, "cades".equals(request.get("format")),
                "true".equals(request.get("timestamp")) ? server.url() + "/tsa" : null);
        Server.answer(exchange, 200, "application/pkcs7-signature", cms);
    }
}
