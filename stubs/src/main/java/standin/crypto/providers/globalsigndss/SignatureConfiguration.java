// Part of the stand-in for the native libraries: signature configurations of the globalsigndss service.
package standin.crypto.providers.globalsigndss;

import java.security.cert.X509Certificate;
import java.util.List;
import standin.sign.Cms;

/**
 * Stand-in for com.obbetra.crypto.providers.globalsigndss.SignatureConfiguration: an identity of
 * the service. The CMS is made here with the identity's certificate chain; the service signs its
 * digest with the key it holds. Hash algorithm and padding are the service's (read only).
 */
public class SignatureConfiguration extends standin.sign.SignatureConfiguration {

    private final Cms.Key key;

    SignatureConfiguration(Session session, String identity, int hashAlgorithm, int padding, List<X509Certificate> chain) {
        super(session);
        set("HashAlgorithm", hashAlgorithm);
        set("SignaturePaddingType", padding);
        key = new Cms.Key() {
            public List<X509Certificate> chain() {
                return chain;
            }

            public byte[] sign(String algorithm, byte[] data) {
                return session.sign(identity, Cms.digest(hashAlgorithm, data));
            }
        };
    }

    @Override
    protected Cms.Key key() {
        return key;
    }
}
