package com.obbetra.crypto.providers.pkcs11;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Stream;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import standin.server.Server;

/**
 * A SoftHSM2 token for the tests, made once per JVM by the README's steps under the tests' own
 * SOFTHSM2_CONF (surefire sets it to target/softhsm2/softhsm2.conf): token "Test token" (user PIN
 * {@link #PIN}) with the key and certificate chain of {@link #SIGNER} (imported from PKCS#12 by
 * keytool), and two keys without a certificate: {@link #LABELLED}'s RSA key (label "rsa key", ID
 * 0a0b) and the EC key of {@link #EC} (label "ec key", ID 0e). SoftHSM2 reads its tokens when the
 * module is first loaded, so this runs before any test loads it.
 */
public final class SoftHsm {

    private static final String LIBRARY = "/usr/lib/softhsm/libsofthsm2.so";
    public static final String PIN = "1234";
    public static final Server server = Server.shared();
    public static final Server.Credential SIGNER = server.issue("Token Signer");
    public static final Server.Credential LABELLED = server.issue("Label Signer");
    public static final Server.Credential EC;

    static {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(256);
            KeyPair keys = generator.generateKeyPair();
            X500Name name = new X500Name("CN=EC Signer");
            EC = new Server.Credential(keys.getPrivate(), new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name,
                    BigInteger.ONE, new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L * 365), name,
                    keys.getPublic()).build(new JcaContentSignerBuilder("SHA256WITHECDSA").build(keys.getPrivate()))));

            Path conf = Path.of(System.getenv("SOFTHSM2_CONF"));
            Path dir = conf.getParent();
            if (Files.exists(dir)) {
                try (Stream<Path> files = Files.walk(dir)) {
                    files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
                }
            }
            Files.createDirectories(dir.resolve("tokens"));
            Files.writeString(conf, "directories.tokendir = " + dir.resolve("tokens") + "\nobjectstore.backend = file\nlog.level = ERROR\n");
            run("softhsm2-util", "--init-token", "--free", "--label", "Test token", "--so-pin", "5678", "--pin", PIN);
            Files.write(dir.resolve("signer.p12"), SIGNER.pkcs12("secret"));
            Files.writeString(dir.resolve("pkcs11.cfg"), "name = SoftHSM\nlibrary = " + LIBRARY + "\nslotListIndex = 0\n");
            run(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-importkeystore", "-srckeystore", dir.resolve("signer.p12").toString(),
                    "-srcstoretype", "PKCS12", "-srcstorepass", "secret", "-destkeystore", "NONE", "-deststoretype", "PKCS11", "-providerclass",
                    "sun.security.pkcs11.SunPKCS11", "-providerarg", dir.resolve("pkcs11.cfg").toString(), "-deststorepass", PIN);
            importKey(dir.resolve("rsa.pem"), LABELLED.key(), "rsa key", "0a0b");
            importKey(dir.resolve("ec.pem"), EC.key(), "ec key", "0e");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private SoftHsm() {
    }

    /** The module's library, once the token is made (a constant alone would not make it). */
    public static String library() {
        return LIBRARY;
    }

    /** Imports a private key (PKCS#8 PEM) with a label and a hex ID, as softhsm2-util does. */
    private static void importKey(Path file, PrivateKey key, String label, String id) throws Exception {
        Files.writeString(file, "-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(key.getEncoded()) + "\n-----END PRIVATE KEY-----\n");
        run("softhsm2-util", "--import", file.toString(), "--token", "Test token", "--label", label, "--id", id, "--pin", PIN);
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(List.of(command)).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes());
        if (process.waitFor() != 0)
            throw new IOException(String.join(" ", command) + " failed: " + output);
    }

    /** The DER encoding of a certificate, as a stream. */
    public static com.obbetra.sys.MemoryStream stream(X509Certificate certificate) throws Exception {
        return com.obbetra.Pdfs.stream(certificate.getEncoded());
    }
}
