// Part of the stand-in for the native libraries: the CMS signatures that signing makes.
package standin.sign;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.ess.ESSCertIDv2;
import org.bouncycastle.asn1.ess.SigningCertificateV2;
import org.bouncycastle.asn1.ocsp.OCSPResponse;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificateList;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.IssuerSerial;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.DefaultSignedAttributeTableGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DigestCalculator;
import org.bouncycastle.operator.DigestCalculatorProvider;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import standin.Failure;

/**
 * Detached CMS signatures (PKCS#7 or CAdES) made with whatever signs the bytes, the hash
 * algorithms by their codes, and the certificates and revocation data that validation needs.
 */
public final class Cms {

    /** BouncyCastle, for the algorithms the JDK lacks; not installed as a JVM-wide provider. */
    public static final Provider BC = new BouncyCastleProvider();

    /** The hash algorithms by their codes (com.obbetra.crypto.HashAlgorithm). */
    private static final String[] HASHES = { null, "MD5", "RIPEMD160", "SHA1", "SHA256", "SHA384", "SHA512", "SHA3-256", "SHA3-384", "SHA3-512" };

    /** adbe-revocationInfoArchival: revocation data as a signed attribute. */
    private static final ASN1ObjectIdentifier REVOCATION_INFO = new ASN1ObjectIdentifier("1.2.840.113583.1.1.8");

    private Cms() {
    }

    /** What signs: the certificate chain (signer first) and a function that signs bytes with its key. */
    public interface Key {
        List<X509Certificate> chain();

        /** Signs data with the private key; the algorithm is a name like SHA256WITHRSA or SHA256WITHRSAANDMGF1. */
        byte[] sign(String algorithm, byte[] data);
    }

    /** Revocation data: DER OCSP responses and CRLs. */
    public record Revocation(List<byte[]> ocsps, List<byte[]> crls) {
    }

    public static String hashName(int hashAlgorithm) {
        if (hashAlgorithm < 1 || hashAlgorithm >= HASHES.length)
            throw new IllegalArgumentException("Unknown hash algorithm " + hashAlgorithm + ".");
        return HASHES[hashAlgorithm];
    }

    public static ASN1ObjectIdentifier hashOid(int hashAlgorithm) {
        return new DefaultDigestAlgorithmIdentifierFinder().find(hashName(hashAlgorithm)).getAlgorithm();
    }

    public static byte[] digest(int hashAlgorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(hashName(hashAlgorithm), BC).digest(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** The signature algorithm for a hash, a padding (0 default, 1 PKCS#1 v1.5, 2 PSS) and the signer's key. */
    public static String algorithm(int hashAlgorithm, int padding, X509Certificate certificate) {
        String hash = hashName(hashAlgorithm);
        if (certificate.getPublicKey().getAlgorithm().startsWith("EC")) {
            if (padding != 0)
                throw new IllegalArgumentException("An EC key takes no RSA padding.");
            return hash + "WITHECDSA";
        }
        return hash + (padding == 2 ? "WITHRSAANDMGF1" : "WITHRSA");
    }

    /**
     * A detached CMS signature of the content.
     *
     * @param cades CAdES (ESS signing-certificate-v2, no signing time) rather than PKCS#7 (signing time)
     * @param revocation revocation data to sign with it (adbe-revocationInfoArchival), or null
     * @param timestampUrl the TSA to stamp the signature value, or null for none
     */
    public static byte[] sign(byte[] content, Key key, int hashAlgorithm, int padding, boolean cades, Revocation revocation, String timestampUrl) {
        return sign(content, null, key, hashAlgorithm, padding, cades, revocation, timestampUrl);
    }

    /** As {@link #sign}, for a content known only by its digest (made with the hash algorithm), as a signing service gets it. */
    public static byte[] signDigest(byte[] digest, Key key, int hashAlgorithm, int padding, boolean cades, String timestampUrl) {
        return sign(new byte[0], digest, key, hashAlgorithm, padding, cades, null, timestampUrl);
    }

    private static byte[] sign(byte[] content, byte[] digest, Key key, int hashAlgorithm, int padding, boolean cades, Revocation revocation,
            String timestampUrl) {
        List<X509Certificate> chain = key.chain();
        X509Certificate certificate = chain.get(0);
        String algorithm = algorithm(hashAlgorithm, padding, certificate);
        AlgorithmIdentifier algorithmId = new DefaultSignatureAlgorithmIdentifierFinder().find(algorithm);
        ContentSigner signer = new ContentSigner() {
            private final ByteArrayOutputStream data = new ByteArrayOutputStream();

            public AlgorithmIdentifier getAlgorithmIdentifier() {
                return algorithmId;
            }

            public OutputStream getOutputStream() {
                return data;
            }

            public byte[] getSignature() {
                return key.sign(algorithm, data.toByteArray());
            }
        };
        try {
            ASN1EncodableVector attributes = new ASN1EncodableVector();
            if (cades) {
                IssuerSerial issuerSerial = new IssuerSerial(new GeneralNames(new GeneralName(
                        X500Name.getInstance(certificate.getIssuerX500Principal().getEncoded()))), certificate.getSerialNumber());
                ESSCertIDv2 id = new ESSCertIDv2(new AlgorithmIdentifier(hashOid(hashAlgorithm)),
                        digest(hashAlgorithm, certificate.getEncoded()), issuerSerial);
                attributes.add(new Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, new DERSet(new SigningCertificateV2(id))));
            }
            if (revocation != null) {
                ASN1EncodableVector archival = new ASN1EncodableVector();
                if (!revocation.crls().isEmpty())
                    archival.add(new DERTaggedObject(true, 0, sequence(revocation.crls(), true)));
                if (!revocation.ocsps().isEmpty())
                    archival.add(new DERTaggedObject(true, 1, sequence(revocation.ocsps(), false)));
                attributes.add(new Attribute(REVOCATION_INFO, new DERSet(new DERSequence(archival))));
            }
            DefaultSignedAttributeTableGenerator standard = new DefaultSignedAttributeTableGenerator(new AttributeTable(attributes));
            CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
            DigestCalculatorProvider digests = digest == null ? new JcaDigestCalculatorProviderBuilder().setProvider(BC).build() : id -> new DigestCalculator() {
                public AlgorithmIdentifier getAlgorithmIdentifier() {
                    return id;
                }

                public OutputStream getOutputStream() {
                    return OutputStream.nullOutputStream();
                }

                public byte[] getDigest() {
                    return digest;
                }
            };
            generator.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(digests)
                    .setSignedAttributeGenerator(parameters -> cades
                            ? standard.getAttributes(parameters).remove(CMSAttributes.signingTime) : standard.getAttributes(parameters))
                    .build(signer, certificate));
            generator.addCertificates(new JcaCertStore(chain));
            CMSSignedData signed = generator.generate(new CMSProcessableByteArray(content), false);
            if (timestampUrl != null) {
                SignerInformation info = signed.getSignerInfos().getSigners().iterator().next();
                byte[] token = Remote.timestamp(timestampUrl, hashAlgorithm, digest(hashAlgorithm, info.getSignature()));
                info = SignerInformation.replaceUnsignedAttributes(info, new AttributeTable(new Attribute(
                        PKCSObjectIdentifiers.id_aa_signatureTimeStampToken, new DERSet(ASN1Primitive.fromByteArray(token)))));
                signed = CMSSignedData.replaceSigners(signed, new SignerInformationStore(info));
            }
            return signed.getEncoded("DER");
        } catch (Failure | IllegalArgumentException | IllegalStateException e) {
            throw e;
        } catch (Exception e) {
            throw new Failure(Failure.GENERIC, "The signature cannot be made: " + e.getMessage(), e);
        }
    }

    private static DERSequence sequence(List<byte[]> items, boolean crls) {
        ASN1EncodableVector vector = new ASN1EncodableVector();
        for (byte[] item : items)
            vector.add(crls ? CertificateList.getInstance(item) : OCSPResponse.getInstance(item));
        return new DERSequence(vector);
    }

    /** The CMS in a signature's /Contents, without the zero padding after it (BouncyCastle refuses extra data). */
    public static byte[] trim(byte[] contents) {
        try (ASN1InputStream in = new ASN1InputStream(contents)) {
            ASN1Primitive cms = in.readObject();
            return cms == null ? contents : cms.getEncoded();
        } catch (IOException | RuntimeException e) {
            return contents;
        }
    }

    /**
     * The certificates in a CMS signature or time-stamp token, and in the signature time-stamps of
     * its signers.
     */
    public static Set<X509Certificate> certificates(byte[] cms) {
        Set<X509Certificate> certificates = new LinkedHashSet<>();
        try {
            CMSSignedData signed = new CMSSignedData(trim(cms));
            JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
            for (X509CertificateHolder holder : signed.getCertificates().getMatches(null))
                certificates.add(converter.getCertificate(holder));
            for (SignerInformation signer : signed.getSignerInfos()) {
                Attribute stamp = signer.getUnsignedAttributes() == null ? null
                        : signer.getUnsignedAttributes().get(PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
                if (stamp != null)
                    certificates.addAll(certificates(stamp.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded()));
            }
        } catch (Exception e) {
            throw new Failure(Failure.CORRUPT, "The signature is not a CMS signature: " + e.getMessage(), e);
        }
        return certificates;
    }

    /** The signer's common name of a CMS signature or time-stamp token; null where it has none. */
    public static String signerName(byte[] cms) {
        try {
            CMSSignedData signed = new CMSSignedData(trim(cms));
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            X509CertificateHolder holder = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
            return commonName(holder.getSubject());
        } catch (Exception e) {
            return null;
        }
    }

    /** The common name of a certificate's subject; null where it has none. */
    public static String commonName(X509Certificate certificate) {
        return commonName(X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()));
    }

    private static String commonName(X500Name name) {
        RDN[] names = name.getRDNs(BCStyle.CN);
        return names.length == 0 ? null : IETFUtils.valueToString(names[0].getFirst().getValue());
    }

    /**
     * The revocation data of every certificate that is not self-signed and whose issuer is among
     * the certificates: OCSP where the certificate names a responder, else its CRL. A responder
     * that fails is told to {@code failed} and skipped.
     */
    public static Revocation revocation(Set<X509Certificate> certificates, Consumer<String> failed) {
        Revocation revocation = new Revocation(new ArrayList<>(), new ArrayList<>());
        for (X509Certificate certificate : certificates) {
            if (certificate.getSubjectX500Principal().equals(certificate.getIssuerX500Principal()))
                continue;
            X509Certificate issuer = certificates.stream()
                    .filter(c -> c.getSubjectX500Principal().equals(certificate.getIssuerX500Principal())).findFirst().orElse(null);
            try {
                byte[] ocsp = issuer == null ? null : Remote.ocsp(certificate, issuer);
                byte[] crl = ocsp == null ? Remote.crl(certificate) : null;
                if (ocsp != null)
                    revocation.ocsps().add(ocsp);
                if (crl != null)
                    revocation.crls().add(crl);
            } catch (Failure e) {
                failed.accept("No revocation information for " + certificate.getSubjectX500Principal() + ": " + e.getMessage());
            }
        }
        return revocation;
    }
}
