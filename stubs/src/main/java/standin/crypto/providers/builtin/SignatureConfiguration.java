// Part of the stand-in for the native libraries: signature configurations of the built-in provider.
package standin.crypto.providers.builtin;

import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.util.List;
import standin.Failure;
import standin.sign.Cms;
import standin.sign.Signer;

/**
 * Stand-in for com.obbetra.crypto.providers.builtin.SignatureConfiguration: signs with a private
 * key from a PKCS#12 file. Its subclasses reserve a placeholder ({@link Prepared}) or fill one with a
 * CMS made elsewhere ({@link External}).
 */
public class SignatureConfiguration extends standin.sign.SignatureConfiguration {

    private final Cms.Key key;

    SignatureConfiguration(Provider provider, PrivateKey privateKey, List<X509Certificate> chain) {
        super(provider);
        // One without a key of its own adds no validation information unless asked to.
        if (privateKey == null)
            set("ValidationInformation", 0);
        key = privateKey == null ? null : new Cms.Key() {
            public List<X509Certificate> chain() {
                return chain;
            }

            public byte[] sign(String algorithm, byte[] data) {
                try {
                    Signature signature = Signature.getInstance(algorithm, Cms.BC);
                    signature.initSign(privateKey);
                    signature.update(data);
                    return signature.sign();
                } catch (Exception e) {
                    throw new Failure(Failure.GENERIC, "The key cannot sign with " + algorithm + ": " + e.getMessage(), e);
                }
            }
        };
    }

    @Override
    protected Cms.Key key() {
        return key;
    }

    /** createPreparedSignature: a placeholder of a given size in a named field; it signs nothing. */
    public static class Prepared extends SignatureConfiguration {
        private final int size;
        private final String name;

        Prepared(Provider provider, int size, String name) {
            super(provider, null, null);
            this.size = size;
            this.name = name;
        }

        @Override
        public String fieldName() {
            return name;
        }

        @Override
        public int contentsSize() {
            return size;
        }
    }

    /** readExternalSignature: a CMS made elsewhere, as it is. */
    public static class External extends SignatureConfiguration {
        private final byte[] signature;

        External(Provider provider, byte[] signature) {
            super(provider, null, null);
            this.signature = signature;
        }

        @Override
        public byte[] cms(byte[] content, Signer signer) {
            return signature;
        }
    }
}
