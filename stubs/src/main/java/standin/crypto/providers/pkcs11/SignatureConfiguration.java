// Part of the stand-in for the native libraries: signature configurations of a PKCS#11 session.
package standin.crypto.providers.pkcs11;

import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import standin.Failure;
import standin.Project;
import standin.sign.Cms;

/**
 * Stand-in for com.obbetra.crypto.providers.pkcs11.SignatureConfiguration: signs with a private key
 * on the token; the certificate chain is the signer's certificate, its issuers on the token and
 * the certificates added to it.
 */
public class SignatureConfiguration extends standin.sign.SignatureConfiguration {

    private final CopyOnWriteArrayList<X509Certificate> chain;
    private final Cms.Key key;

    SignatureConfiguration(Session session, long privateKey, List<X509Certificate> chain) {
        super(session);
        this.chain = new CopyOnWriteArrayList<>(chain);
        key = new Cms.Key() {
            public List<X509Certificate> chain() {
                return SignatureConfiguration.this.chain;
            }

            public byte[] sign(String algorithm, byte[] data) {
                return session.sign(privateKey, algorithm, data);
            }
        };
    }

    /** Adds a certificate (DER or PEM) to the chain, where it is not in it yet; corrupt where the data is none. */
    public boolean addCertificateNative(Object stream) {
        try {
            chain.addIfAbsent(Session.parse(Project.read(stream)));
        } catch (IllegalArgumentException e) {
            throw new Failure(Failure.CORRUPT, e.getMessage(), e);
        }
        return true;
    }

    @Override
    protected Cms.Key key() {
        return key;
    }
}
