// Part of the stand-in for the native libraries: a stand-in of the globalsigndss signing service.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;

/**
 * The stand-in of the globalsigndss signing service, under {@code /globalsigndss} of the
 * {@link Server}; its protocol is the one the stand-in session speaks
 * (standin.crypto.providers.globalsigndss.Session). It accepts one API key and secret (settable),
 * holds the key of a static identity and makes one for each dynamic identity asked for, with a
 * certificate from the server's CA whose subject is the identity's JSON object of X.500 attributes
 * (e.g. {"CN":"Jane Doe","O":"Example"}). It signs SHA-256 digests with PKCS#1 v1.5.
 */
public final class Globalsigndss {

    private static final Pattern MEMBER = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");

    private final Server server;
    private final Server.Credential staticIdentity;
    private final Map<String, Server.Credential> identities = new ConcurrentHashMap<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private volatile String apiKey = "stand-in-key";
    private volatile String apiSecret = "stand-in-secret";

    Globalsigndss(Server server) {
        this.server = server;
        staticIdentity = server.issue("Stand-in Static Identity");
        identities.put("static", staticIdentity);
        server.route("/globalsigndss/", this::handle);
    }

    /** The service URL that a session is given. */
    public String url() {
        return server.url() + "/globalsigndss";
    }

    public String apiKey() {
        return apiKey;
    }

    public String apiSecret() {
        return apiSecret;
    }

    /** Sets the API key and secret that the service accepts. */
    public void credentials(String apiKey, String apiSecret) {
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    /** The static identity's key and chain. */
    public Server.Credential staticIdentity() {
        return staticIdentity;
    }

    private void handle(HttpExchange exchange) throws Exception {
        String path = exchange.getRequestURI().getPath().substring("/globalsigndss/".length());
        boolean post = "POST".equals(exchange.getRequestMethod());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (path.startsWith("timestamp/")) {
            if (tokens.contains(path.substring(10)))
                server.timestamp(exchange);
            else
                text(exchange, 401, "This session has ended.");
        } else if (path.equals("login") && post) {
            // The key and secret are read here from a Basic Authorization header. The GlobalSign
            // DSS service instead takes them as JSON in the login request's body, over mutual TLS,
            // and it answers with a JSON object that holds the access token, not with plain text.
            String expected = "Basic " + Base64.getEncoder().encodeToString((apiKey + ":" + apiSecret).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(authorization)) {
                text(exchange, 401, "The API key or secret is wrong.");
                return;
            }
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            exchange.getResponseHeaders().set("Timestamp-Url", url() + "/timestamp/" + token);
            text(exchange, 200, token);
        } else if (authorization == null || !tokens.contains(authorization.replaceFirst("^Bearer ", ""))) {
            text(exchange, 401, "Log in first.");
        } else if (path.equals("logout") && post) {
            tokens.remove(authorization.substring(7));
            text(exchange, 200, "Logged out.");
        } else if (path.equals("identity")) {
            String id = "static";
            if (post) {
                X500NameBuilder subject = new X500NameBuilder();
                Matcher member = MEMBER.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                try {
                    while (member.find())
                        subject.addRDN(BCStyle.INSTANCE.attrNameToOID(member.group(1)), member.group(2).replaceAll("\\\\(.)", "$1"));
                } catch (IllegalArgumentException e) {
                    text(exchange, 400, "Unknown attribute in the identity: " + e.getMessage());
                    return;
                }
                if (subject.build().getRDNs(BCStyle.CN).length == 0) {
                    text(exchange, 400, "The identity has no CN.");
                    return;
                }
                id = UUID.randomUUID().toString();
                identities.put(id, server.issue(subject.build().toString()));
            }
            StringBuilder pem = new StringBuilder();
            for (X509Certificate certificate : identities.get(id).chain())
                pem.append("-----BEGIN CERTIFICATE-----\n").append(Base64.getMimeEncoder().encodeToString(certificate.getEncoded()))
                        .append("\n-----END CERTIFICATE-----\n");
            exchange.getResponseHeaders().set("Identity", id);
            exchange.getResponseHeaders().set("Hash-Algorithm", "SHA256");
            exchange.getResponseHeaders().set("Signature-Padding", "PKCS1");
            Server.answer(exchange, 200, "application/x-pem-file", pem.toString().getBytes(StandardCharsets.US_ASCII));
        } else if (path.matches("identity/[^/]+/sign") && post) {
            Server.Credential identity = identities.get(path.split("/")[1]);
            byte[] digest = exchange.getRequestBody().readAllBytes();
            if (identity == null || digest.length != 32) {
                text(exchange, identity == null ? 404 : 400, identity == null ? "No such identity." : "Send a SHA-256 digest.");
                return;
            }
            Signature signature = Signature.getInstance("NONEwithRSA");
            signature.initSign(identity.key());
            signature.update(new DigestInfo(new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256, DERNull.INSTANCE), digest).getEncoded());
            Server.answer(exchange, 200, "application/octet-stream", signature.sign());
        } else {
            text(exchange, 404, "No such service call.");
        }
    }

    static void text(HttpExchange exchange, int status, String text) throws Exception {
        Server.answer(exchange, status, "text/plain", text.getBytes(StandardCharsets.UTF_8));
    }
}
