// Part of the stand-in for the native libraries: a signature configuration of any provider.
package standin.sign;

import java.security.cert.X509Certificate;
import java.util.LinkedHashSet;
import standin.Obj;
import standin.crypto.providers.Provider;

/**
 * Stand-in for a com.obbetra.sign.SignatureConfiguration: how a provider's signature is made.
 * Defaults: SHA-256 (4), the key's default padding (0), PKCS#7 detached (1), no signature
 * time-stamp, validation information embedded in the document's DSS (2). A provider's
 * configuration gives the key that signs ({@link #key()}); one that gets its CMS elsewhere
 * overrides {@link #cms}.
 */
public abstract class SignatureConfiguration extends Obj {

    private final Provider provider;

    protected SignatureConfiguration(Provider provider) {
        this.provider = provider;
        with("HashAlgorithm", 4);
        with("SignaturePaddingType", 0);
        with("SignatureFormat", 1);
        with("AddTimestamp", false);
        with("ValidationInformation", 2);
    }

    /** The type of the provider that made it (1 to 4). */
    @Override
    public int getType() {
        return provider.getType();
    }

    /** The certificate chain and the function that signs with the private key; null where there is none. */
    protected Cms.Key key() {
        return null;
    }

    /** The field to sign: an unsigned one of this name is filled, else a new one gets it; null for the next free name. */
    public String fieldName() {
        return null;
    }

    /** The signer's name for the signature dictionary: the certificate's common name. */
    public String signerName() {
        return key() == null ? null : Cms.commonName(key().chain().get(0));
    }

    public String subFilter() {
        return (Integer) get("SignatureFormat") == 2 ? "ETSI.CAdES.detached" : "adbe.pkcs7.detached";
    }

    /** The bytes to reserve for the CMS (the signer enlarges it where the CMS turns out larger). */
    public int contentsSize() {
        return 16384 + (Boolean.TRUE.equals(get("AddTimestamp")) ? 8192 : 0) + ((Integer) get("ValidationInformation") == 1 ? 16384 : 0);
    }

    /** Whether the signer adds validation information for the new signature to the document's DSS. */
    public boolean embedsInDocument() {
        return (Integer) get("ValidationInformation") == 2;
    }

    /** The CMS signature of the content of the byte range. */
    public byte[] cms(byte[] content, Signer signer) {
        Cms.Key key = key();
        if (key == null)
            throw new IllegalStateException("The signature configuration holds no key.");
        boolean timestamp = Boolean.TRUE.equals(get("AddTimestamp"));
        if (timestamp && provider.timestampUrl() == null)
            throw new IllegalStateException("A time-stamp is asked for, but the provider has no time-stamp URL.");
        Cms.Revocation revocation = (Integer) get("ValidationInformation") != 1 ? null
                : Cms.revocation(new LinkedHashSet<X509Certificate>(key.chain()), message -> signer.warn(3, message));
        return Cms.sign(content, key, (Integer) get("HashAlgorithm"), (Integer) get("SignaturePaddingType"),
                (Integer) get("SignatureFormat") == 2, revocation, timestamp ? provider.timestampUrl() : null);
    }
}
