// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.CustomTrustList.
package standin.signaturevalidation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import standin.Failure;
import standin.Obj;
import standin.Project;

/** Stand-in for a custom trust list: the certificates that a user trusts as anchors. */
public class CustomTrustList extends Obj {

    private final List<X509Certificate> certificates = new ArrayList<>();

    public CustomTrustList() {
    }

    /** Adds the certificates of DER, PEM or PKCS#7 data; anything else is corrupt (16). */
    public synchronized boolean addCertificatesNative(Object stream) {
        List<X509Certificate> read = new ArrayList<>();
        try {
            for (Certificate certificate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(Project.read(stream))))
                read.add((X509Certificate) certificate);
        } catch (Exception e) {
            throw new Failure(Failure.CORRUPT, "The data hold no readable certificate: " + e.getMessage(), e);
        }
        if (read.isEmpty())
            throw new Failure(Failure.CORRUPT, "The data hold no certificate.");
        certificates.addAll(read);
        return true;
    }

    /** Adds every certificate of a PKCS#12 archive; a wrong password is 17, data that are no archive 16. */
    public synchronized boolean addArchiveNative(Object stream, String password) {
        List<X509Certificate> read = new ArrayList<>();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(Project.read(stream)), password == null ? null : password.toCharArray());
            for (String alias : Collections.list(store.aliases())) {
                Certificate[] chain = store.isKeyEntry(alias) ? store.getCertificateChain(alias) : new Certificate[] { store.getCertificate(alias) };
                for (Certificate certificate : chain == null ? new Certificate[0] : chain) {
                    if (certificate instanceof X509Certificate)
                        read.add((X509Certificate) certificate);
                }
            }
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException)
                throw new Failure(Failure.PASSWORD, "The password is not valid for the archive.", e);
            throw new Failure(Failure.CORRUPT, "The data are no PKCS#12 archive: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new Failure(Failure.CORRUPT, "The archive cannot be read: " + e.getMessage(), e);
        }
        if (read.isEmpty())
            throw new Failure(password == null ? Failure.PASSWORD : Failure.CORRUPT, "The archive holds no certificate that can be read.");
        certificates.addAll(read);
        return true;
    }

    synchronized List<X509Certificate> certificates() {
        return new ArrayList<>(certificates);
    }
}
