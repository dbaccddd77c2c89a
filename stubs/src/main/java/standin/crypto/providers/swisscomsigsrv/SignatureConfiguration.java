// Part of the stand-in for the native libraries: signature configurations of the swisscomsigsrv service.
package standin.crypto.providers.swisscomsigsrv;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import standin.sign.Cms;
import standin.sign.Signer;

/**
 * Stand-in for com.obbetra.crypto.providers.swisscomsigsrv.SignatureConfiguration: a static or an
 * on-demand identity of the service, which returns the whole CMS for the digest it is sent.
 * Hash algorithms: those of the service, SHA-256 (default), SHA-384, SHA-512. Validation information
 * (default on) goes into the document's DSS.
 */
public class SignatureConfiguration extends standin.sign.SignatureConfiguration {

    /** The hash algorithms (codes) that the service signs. */
    static final Set<Integer> HASHES = Set.of(4, 5, 6);

    private final Session session;
    private final String identity;
    private final String name;
    private final String distinguishedName;
    private final StepUp stepUp;

    /** A static identity has a name; an on-demand one a distinguished name (not valid: code 3) and maybe a step-up. */
    SignatureConfiguration(Session session, String identity, String name, String distinguishedName, StepUp stepUp) {
        super(session);
        with("EmbedValidationInformation", true);
        this.session = session;
        this.identity = identity;
        this.distinguishedName = distinguishedName;
        this.stepUp = stepUp;
        if (name == null) {
            RDN[] cn = new X500Name(distinguishedName).getRDNs(BCStyle.CN);
            name = cn.length == 0 ? distinguishedName : IETFUtils.valueToString(cn[0].getFirst().getValue());
        }
        this.name = name;
    }

    public boolean setHashAlgorithmNative(int value) {
        set("HashAlgorithm", hash(value));
        return true;
    }

    public boolean setSignatureFormatNative(int value) {
        if (value != 1 && value != 2)
            throw new IllegalArgumentException("Unknown signature format " + value + ".");
        set("SignatureFormat", value);
        return true;
    }

    /** A hash algorithm the service signs. */
    static int hash(int value) {
        if (!HASHES.contains(value))
            throw new IllegalArgumentException("The service does not sign with hash algorithm " + value + ": use SHA-256, SHA-384 or SHA-512.");
        return value;
    }

    @Override
    public String signerName() {
        return name;
    }

    @Override
    public boolean embedsInDocument() {
        return Boolean.TRUE.equals(get("EmbedValidationInformation"));
    }

    @Override
    public byte[] cms(byte[] content, Signer signer) {
        int hash = (Integer) get("HashAlgorithm");
        Map<String, String> form = new LinkedHashMap<>();
        form.put("identity", identity);
        form.put(distinguishedName == null ? "name" : "dn", distinguishedName == null ? name : distinguishedName);
        if (stepUp != null) {
            form.put("msisdn", (String) stepUp.get("MSISDN"));
            form.put("message", (String) stepUp.get("Message"));
            form.put("language", (String) stepUp.get("Language"));
        }
        form.put("hash", Cms.hashName(hash));
        form.put("digest", Base64.getEncoder().encodeToString(Cms.digest(hash, content)));
        form.put("format", (Integer) get("SignatureFormat") == 2 ? "cades" : "pkcs7");
        form.put("timestamp", String.valueOf(get("AddTimestamp")));
        return session.sign(form, stepUp);
    }
}
