// Part of the stand-in for the native libraries: the built-in crypto provider.
package standin.crypto.providers.builtin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.Key;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.bouncycastle.cms.CMSSignedData;
import standin.Failure;
import standin.Project;
import standin.sign.Cms;
import standin.sign.TimestampConfiguration;

/**
 * Stand-in for com.obbetra.crypto.providers.builtin.Provider: signatures with a key from a PKCS#12
 * file, prepared and external signatures, and time-stamps from its time-stamp URL.
 */
public class Provider extends standin.crypto.providers.Provider {

    public Provider() {
    }

    @Override
    public int getType() {
        return 4;
    }

    /**
     * The signature configuration of the first private key in a PKCS#12 file.
     *
     * @throws Failure 17 for a wrong password, 16 for bytes that are not PKCS#12, 3 where it holds no private key
     */
    public SignatureConfiguration createSignatureFromCertificateNative(Object stream, String password) {
        char[] secret = password == null ? new char[0] : password.toCharArray();
        try {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(new ByteArrayInputStream(Project.read(stream)), secret);
            for (String alias : Collections.list(store.aliases())) {
                Key key = store.isKeyEntry(alias) ? store.getKey(alias, secret) : null;
                if (key instanceof PrivateKey) {
                    List<X509Certificate> chain = new ArrayList<>();
                    for (Certificate certificate : store.getCertificateChain(alias))
                        chain.add((X509Certificate) certificate);
                    return new SignatureConfiguration(this, (PrivateKey) key, chain);
                }
            }
        } catch (UnrecoverableKeyException e) {
            throw new Failure(Failure.PASSWORD, "The password is not valid for this PKCS#12 file.", e);
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException)
                throw new Failure(Failure.PASSWORD, "The password is not valid for this PKCS#12 file.", e);
            throw new Failure(Failure.CORRUPT, "The data is not a PKCS#12 file: " + e.getMessage(), e);
        } catch (Exception e) {
            throw new Failure(Failure.CORRUPT, "The PKCS#12 file cannot be read: " + e.getMessage(), e);
        }
        throw new IllegalArgumentException("The PKCS#12 file holds no private key.");
    }

    public TimestampConfiguration createTimestampNative() {
        return new TimestampConfiguration(this);
    }

    /** A configuration that reserves size bytes for a signature made elsewhere, in a field of that name. */
    public SignatureConfiguration createPreparedSignatureNative(int size, String format, String name) {
        if (size <= 0)
            throw new IllegalArgumentException("The size must be positive.");
        int code = format.equalsIgnoreCase("adbe.pkcs7.detached") ? 1 : format.equalsIgnoreCase("ETSI.CAdES.detached") ? 2 : 0;
        if (code == 0)
            throw new IllegalArgumentException("Unknown signature format " + format + ": use adbe.pkcs7.detached or ETSI.CAdES.detached.");
        SignatureConfiguration configuration = new SignatureConfiguration.Prepared(this, size, name);
        configuration.set("SignatureFormat", code);
        return configuration;
    }

    /** A configuration that puts a CMS signature made elsewhere into a prepared document. */
    public SignatureConfiguration readExternalSignatureNative(byte[] signature) {
        try {
            new CMSSignedData(Cms.trim(signature));
        } catch (Exception e) {
            throw new IllegalArgumentException("The data is not a CMS signature.", e);
        }
        return new SignatureConfiguration.External(this, signature);
    }
}
