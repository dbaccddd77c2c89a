// Part of the stand-in for the native libraries: a certificate of a crypto provider.
package standin.crypto.providers;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.HexFormat;
import javax.security.auth.x500.X500Principal;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import standin.Obj;

/**
 * Stand-in for com.obbetra.crypto.providers.Certificate: an X.509 certificate of a provider. Name
 * and Issuer are the common names of its subject and issuer (the whole name, RFC 2253, where it has
 * none); Fingerprint is the SHA-1 of its DER encoding in lower-case hex; HasPrivateKey whether the
 * provider holds its private key. keyId is the provider's reference to that key (PKCS#11 CKA_ID).
 */
public class Certificate extends Obj {

    private final X509Certificate certificate;
    private final byte[] keyId;

    public Certificate(X509Certificate certificate, byte[] keyId) {
        this.certificate = certificate;
        this.keyId = keyId;
        with("Name", name(certificate.getSubjectX500Principal()));
        with("Issuer", name(certificate.getIssuerX500Principal()));
        try {
            with("Fingerprint", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())));
        } catch (CertificateEncodingException | NoSuchAlgorithmException e) {
            throw new IllegalArgumentException(e);
        }
        with("HasPrivateKey", false);
    }

    public X509Certificate certificate() {
        return certificate;
    }

    public byte[] keyId() {
        return keyId;
    }

    private static String name(X500Principal principal) {
        RDN[] names = X500Name.getInstance(principal.getEncoded()).getRDNs(BCStyle.CN);
        return names.length == 0 ? principal.getName() : IETFUtils.valueToString(names[0].getFirst().getValue());
    }
}
