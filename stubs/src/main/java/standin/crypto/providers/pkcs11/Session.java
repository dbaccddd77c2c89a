// Part of the stand-in for the native libraries: a session on a PKCS#11 device.
package standin.crypto.providers.pkcs11;

import static sun.security.pkcs11.wrapper.PKCS11Constants.*;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import standin.Failure;
import standin.ListObj;
import standin.Project;
import standin.crypto.providers.Certificate;
import standin.sign.Cms;
import standin.sign.TimestampConfiguration;
import sun.security.pkcs11.wrapper.CK_ATTRIBUTE;
import sun.security.pkcs11.wrapper.CK_MECHANISM;
import sun.security.pkcs11.wrapper.CK_RSA_PKCS_PSS_PARAMS;
import sun.security.pkcs11.wrapper.PKCS11;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Stand-in for com.obbetra.crypto.providers.pkcs11.Session: a PKCS#11 session, the provider whose
 * signature configurations sign with a private key on the token. A certificate on the token goes
 * with the private key of the same CKA_ID; the chain is completed from the token's certificates.
 * Signing hashes in software and has the token sign the hash (CKM_RSA_PKCS over a DigestInfo,
 * CKM_RSA_PKCS_PSS, CKM_ECDSA), so every hash algorithm works with every token.
 */
public class Session extends standin.crypto.providers.Provider {

    private final Module module;
    private final long session;
    private final Map<Long, Certificate> certificates = new HashMap<>();
    private boolean closed;

    Session(Module module, long slot) {
        this.module = module;
        try {
            session = module.pkcs11().C_OpenSession(slot, CKF_SERIAL_SESSION, null, null);
        } catch (PKCS11Exception e) {
            throw Module.failure("No session can be opened on the device", e);
        }
        module.opened(this);
    }

    @Override
    public int getType() {
        return 3;
    }

    /** Logs the user in (a login that the token already has counts); a wrong PIN is a password error. */
    public boolean loginNative(String password) {
        synchronized (module.lock(this)) {
            try {
                pkcs11().C_Login(session, CKU_USER, password == null ? null : password.toCharArray());
            } catch (PKCS11Exception e) {
                if (e.getErrorCode() != PKCS11Exception.CKR_USER_ALREADY_LOGGED_IN)
                    throw Module.failure("The login failed", e);
            }
        }
        return true;
    }

    /** The X.509 certificates on the token, the same object for a token object every time. */
    public ListObj getCertificatesNative() {
        return new ListObj(certificates(), true);
    }

    /** The token's certificates; those whose private key is visible (after login) have HasPrivateKey. */
    public List<Certificate> certificates() {
        List<Certificate> list = new ArrayList<>();
        synchronized (module.lock(this)) {
            for (long object : find(new CK_ATTRIBUTE(CKA_CLASS, CKO_CERTIFICATE), new CK_ATTRIBUTE(CKA_CERTIFICATE_TYPE, CKC_X_509))) {
                CK_ATTRIBUTE[] attributes = { new CK_ATTRIBUTE(CKA_VALUE), new CK_ATTRIBUTE(CKA_ID) };
                try {
                    pkcs11().C_GetAttributeValue(session, object, attributes);
                    Certificate certificate = certificates.get(object);
                    if (certificate == null)
                        certificates.put(object, certificate = new Certificate(parse(attributes[0].getByteArray()), attributes[1].getByteArray()));
                    certificate.set("HasPrivateKey", key(certificate.keyId()) != 0);
                    list.add(certificate);
                } catch (PKCS11Exception | IllegalArgumentException e) {
                    // not readable as an X.509 certificate: not listed
                }
            }
        }
        return list;
    }

    public SignatureConfiguration createSignatureNative(Certificate certificate, Object wrapper) {
        long key = key(certificate.keyId());
        if (key == 0)
            throw new IllegalArgumentException("The certificate " + certificate.get("Name") + " has no private key on this device.");
        return new SignatureConfiguration(this, key, chain(certificate.certificate()));
    }

    /** The signature configuration of the first certificate with this name (subject CN) that has a private key. */
    public SignatureConfiguration createSignatureFromNameNative(String name) {
        for (Certificate certificate : certificates()) {
            if (name.equals(certificate.get("Name")) && Boolean.TRUE.equals(certificate.get("HasPrivateKey")))
                return createSignatureNative(certificate, null);
        }
        throw new Failure(Failure.NOT_FOUND, "No certificate named " + name + " with a private key is on the device.");
    }

    public SignatureConfiguration createSignatureFromKeyIdNative(byte[] id, Object certificate) {
        return signature(new CK_ATTRIBUTE(CKA_ID, id), "ID " + HexFormat.of().formatHex(id), certificate);
    }

    public SignatureConfiguration createSignatureFromKeyLabelNative(String label, Object certificate) {
        return signature(new CK_ATTRIBUTE(CKA_LABEL, label.getBytes(StandardCharsets.UTF_8)), "label " + label, certificate);
    }

    private SignatureConfiguration signature(CK_ATTRIBUTE attribute, String what, Object stream) {
        long[] keys;
        synchronized (module.lock(this)) {
            keys = find(new CK_ATTRIBUTE(CKA_CLASS, CKO_PRIVATE_KEY), attribute);
        }
        if (keys.length == 0)
            throw new Failure(Failure.NOT_FOUND, "No private key with " + what + " is on the device.");
        return new SignatureConfiguration(this, keys[0], chain(parse(Project.read(stream))));
    }

    public TimestampConfiguration createTimestampNative() {
        return new TimestampConfiguration(this);
    }

    /**
     * Signs data with a private key of the token.
     *
     * @param algorithm a name like SHA256WITHRSA, SHA256WITHRSAANDMGF1 or SHA256WITHECDSA
     */
    public byte[] sign(long key, String algorithm, byte[] data) {
        String hash = algorithm.substring(0, algorithm.indexOf("WITH"));
        try {
            byte[] digest = MessageDigest.getInstance(hash, Cms.BC).digest(data);
            CK_MECHANISM mechanism;
            byte[] input = digest;
            if (algorithm.endsWith("WITHECDSA")) {
                mechanism = new CK_MECHANISM(CKM_ECDSA);
            } else if (algorithm.endsWith("ANDMGF1")) {
                mechanism = new CK_MECHANISM(CKM_RSA_PKCS_PSS);
                String name = hash.matches("SHA\\d+") ? "SHA-" + hash.substring(3) : hash;
                mechanism.setParameter(new CK_RSA_PKCS_PSS_PARAMS(name, "MGF1", name, digest.length));
            } else {
                mechanism = new CK_MECHANISM(CKM_RSA_PKCS);
                AlgorithmIdentifier id = new DefaultDigestAlgorithmIdentifierFinder().find(hash);
                input = new DigestInfo(new AlgorithmIdentifier(id.getAlgorithm(), DERNull.INSTANCE), digest).getEncoded();
            }
            byte[] signature;
            synchronized (module.lock(this)) {
                pkcs11().C_SignInit(session, mechanism, key);
                signature = pkcs11().C_Sign(session, input);
            }
            if (mechanism.mechanism != CKM_ECDSA)
                return signature;
            // PKCS#11 gives r and s side by side; CMS takes them as a DER sequence
            int half = signature.length / 2;
            return new DERSequence(new ASN1Integer[] { new ASN1Integer(new BigInteger(1, Arrays.copyOf(signature, half))),
                new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(signature, half, signature.length))) }).getEncoded();
        } catch (Exception e) {
            throw Module.failure("The device cannot sign with " + algorithm, e);
        }
    }

    /** The private key with this CKA_ID, 0 where none is visible. */
    private long key(byte[] id) {
        if (id == null || id.length == 0)
            return 0;
        synchronized (module.lock(this)) {
            long[] keys = find(new CK_ATTRIBUTE(CKA_CLASS, CKO_PRIVATE_KEY), new CK_ATTRIBUTE(CKA_ID, id));
            return keys.length == 0 ? 0 : keys[0];
        }
    }

    /** The certificate and its issuers among the token's certificates, up to a self-signed one. */
    private List<X509Certificate> chain(X509Certificate certificate) {
        List<X509Certificate> chain = new ArrayList<>(List.of(certificate));
        List<X509Certificate> all = certificates().stream().map(Certificate::certificate).toList();
        for (int i = 0; i < chain.size(); i++) {
            X509Certificate last = chain.get(i);
            all.stream().filter(c -> !chain.contains(c) && c.getSubjectX500Principal().equals(last.getIssuerX500Principal()))
                    .findFirst().ifPresent(chain::add);
        }
        return chain;
    }

    private long[] find(CK_ATTRIBUTE... template) {
        PKCS11 pkcs11 = pkcs11();
        try {
            pkcs11.C_FindObjectsInit(session, template);
            try {
                long[] found = new long[0];
                for (long[] more; (more = pkcs11.C_FindObjects(session, 64)).length > 0;) {
                    found = Arrays.copyOf(found, found.length + more.length);
                    System.arraycopy(more, 0, found, found.length - more.length, more.length);
                }
                return found;
            } finally {
                pkcs11.C_FindObjectsFinal(session);
            }
        } catch (PKCS11Exception e) {
            throw Module.failure("The objects on the device cannot be searched", e);
        }
    }

    /** An X.509 certificate from DER or PEM bytes; an illegal argument where they are none. */
    static X509Certificate parse(byte[] bytes) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(bytes));
        } catch (Exception e) {
            throw new IllegalArgumentException("The data is not an X.509 certificate.", e);
        }
    }

    private PKCS11 pkcs11() {
        if (closed)
            throw new IllegalStateException("The session has been closed.");
        return module.pkcs11();
    }

    /** Ends the PKCS#11 session (also when its module is closed); the object stays, its calls fail. */
    synchronized void end() {
        if (!closed) {
            closed = true;
            module.closed(this);
            try {
                module.pkcs11().C_CloseSession(session);
            } catch (PKCS11Exception | IllegalStateException e) {
                // the session is gone either way
            }
        }
    }

    @Override
    public boolean close() {
        end();
        return super.close();
    }
}
