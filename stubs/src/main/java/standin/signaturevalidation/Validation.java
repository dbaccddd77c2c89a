// Part of the stand-in for the native libraries: the validation of a document's signatures.
package standin.signaturevalidation;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.cms.Attribute;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.asn1.cms.Time;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x509.AccessDescription;
import org.bouncycastle.asn1.x509.AuthorityInformationAccess;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.ocsp.BasicOCSPResp;
import org.bouncycastle.cert.ocsp.CertificateStatus;
import org.bouncycastle.cert.ocsp.OCSPResp;
import org.bouncycastle.cert.ocsp.RevokedStatus;
import org.bouncycastle.cert.ocsp.SingleResp;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignerDigestMismatchException;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.tsp.TimeStampToken;
import org.bouncycastle.tsp.TimeStampTokenInfo;
import standin.Dispatcher;
import standin.Failure;
import standin.Listeners;
import standin.Project;
import standin.pdf.Document;
import standin.pdf.SignatureField;
import standin.sign.Cms;
import standin.sign.Remote;
import standin.signaturevalidation.profiles.Profile;
import standin.signaturevalidation.profiles.TrustConstraints;

/**
 * One validation of a document's signatures with a profile.
 * <ul>
 * <li>Integrity: the CMS (or time-stamp token) verified over the byte range with the signer's key:
 * INVALID with HASH_FAILURE or SIG_CRYPTO_FAILURE.</li>
 * <li>Validation time: a valid signature time-stamp, else a valid later document time-stamp (proof
 * of existence; one whose certificate has expired only where EXPIRED_TIME_STAMP is allowed), else
 * the signing time, else now; as the profile's time sources allow. Time-stamps themselves are
 * validated at the time of a later document time-stamp, else now.</li>
 * <li>Chain: from the signer up, issuers from the allowed certificate sources and the trust anchors
 * (system store, custom trust list); a chain that reaches no anchor is INDETERMINATE
 * NO_CERTIFICATE_CHAIN_FOUND.</li>
 * <li>Each certificate at the validation time: not yet valid, expired (EXPIRED after a proof of
 * existence, else OUT_OF_BOUNDS_NO_POE), revoked (INVALID REVOKED unless a proof of existence
 * precedes the revocation; OCSP and CRLs signed by the issuer), no revocation information where the
 * policy asks for it (INDETERMINATE TRY_LATER).</li>
 * </ul>
 * Other formats, and data that cannot be read, give an unsupported content (INDETERMINATE
 * FORMAT_FAILURE or SIGNED_DATA_NOT_FOUND). A signature's validity is its first INVALID constraint, else its first INDETERMINATE one.
 */
final class Validation {

    private static final int VALID = 1, INVALID = 2, INDETERMINATE = 3;
    private static final int FORMAT_FAILURE = 1, HASH_FAILURE = 2, SIG_CRYPTO_FAILURE = 3, REVOKED = 4, EXPIRED = 5, NOT_YET_VALID = 6,
            NO_SIGNING_CERTIFICATE_FOUND = 7, NO_CERTIFICATE_CHAIN_FOUND = 8, OUT_OF_BOUNDS_NO_POE = 9, TRY_LATER = 10, SIGNED_DATA_NOT_FOUND = 14;
    /** DataSource flags. */
    private static final int SIGNATURE = 1, DSS = 2, DOWNLOAD = 4, SYSTEM = 8, CUSTOM = 1024;
    /** TimeSource flags. */
    private static final int POE = 1, EXPIRED_TIME_STAMP = 2, SIGNING_TIME = 4;
    private static final ASN1ObjectIdentifier REVOCATION_INFO = new ASN1ObjectIdentifier("1.2.840.113583.1.1.8");

    private static List<X509Certificate> system;

    private final Listeners listeners;
    private final Document document;
    private final Profile profile;
    private final Instant now = Instant.now();
    /** The signed fields, in revision order (by the end of their byte range). */
    private final List<SignatureField> fields = new ArrayList<>();
    private final Map<SignatureField, SignatureContent> contents = new HashMap<>();
    private final Map<SignatureField, Object> wrappers = new HashMap<>();
    private final List<X509Certificate> dssCertificates = new ArrayList<>();
    private final List<byte[]> dssOcsps = new ArrayList<>();
    private final List<byte[]> dssCrls = new ArrayList<>();

    /** The signer of a CMS signature or time-stamp token, and what it holds for validation. */
    private record Signed(SignatureField field, String part, SignerInformation signer, List<X509Certificate> certificates,
            List<byte[]> ocsps, List<byte[]> crls) {
    }

    Validation(Listeners listeners, Document document, Profile profile) {
        this.listeners = listeners;
        this.document = document;
        this.profile = profile;
        for (Object field : document.getSignatureFieldsNative().items()) {
            if (((SignatureField) field).kind() != SignatureField.Kind.UNSIGNED)
                fields.add((SignatureField) field);
        }
        fields.sort(Comparator.comparingLong(Validation::end));
        COSDictionary dss = document.document().getDocumentCatalog().getCOSObject().getCOSDictionary(COSName.getPDFName("DSS"));
        for (byte[] der : streams(dss, "Certs")) {
            X509Certificate certificate = certificate(der);
            if (certificate != null)
                dssCertificates.add(certificate);
        }
        dssOcsps.addAll(streams(dss, "OCSPs"));
        dssCrls.addAll(streams(dss, "CRLs"));
    }

    /** The results of the latest signature, or of all in revision order. */
    List<ValidationResult> results(boolean latest) {
        List<ValidationResult> results = new ArrayList<>();
        for (SignatureField field : latest && !fields.isEmpty() ? fields.subList(fields.size() - 1, fields.size()) : fields)
            results.add(new ValidationResult(field, content(field)));
        return results;
    }

    private static long end(SignatureField field) {
        int[] range = field.signature().getByteRange();
        return range == null || range.length != 4 ? 0 : (long) range[2] + range[3];
    }

    private static List<byte[]> streams(COSDictionary dss, String key) {
        List<byte[]> items = new ArrayList<>();
        COSArray array = dss == null ? null : dss.getCOSArray(COSName.getPDFName(key));
        for (int i = 0; array != null && i < array.size(); i++) {
            COSBase item = array.getObject(i);
            if (item instanceof COSStream) {
                try (var in = ((COSStream) item).createInputStream()) {
                    items.add(in.readAllBytes());
                } catch (IOException e) {
                    // a stream that cannot be read gives nothing
                }
            }
        }
        return items;
    }

    private SignatureContent content(SignatureField field) {
        SignatureContent content = contents.get(field);
        if (content == null) {
            content = make(field);
            contents.put(field, content);
        }
        return content;
    }

    private SignatureContent make(SignatureField field) {
        PDSignature signature = field.signature();
        byte[] bytes = document.bytes();
        int[] range = signature.getByteRange();
        byte[] data;
        byte[] cms;
        try {
            if (range == null || range.length != 4 || end(field) > bytes.length)
                throw new IOException("The byte range is not valid.");
            data = signature.getSignedContent(bytes);
            cms = Cms.trim(signature.getContents(bytes));
        } catch (IOException | RuntimeException e) {
            return unsupported(field, SIGNED_DATA_NOT_FOUND, "The signed data cannot be read: " + e.getMessage());
        }
        if (field.kind() == SignatureField.Kind.DOCUMENT_TIMESTAMP) {
            SignatureContent stamp = timeStamp(field, cms, data, "document time-stamp");
            return stamp != null ? stamp : unsupported(field, FORMAT_FAILURE, "The document time-stamp is not a time-stamp token.");
        }
        String subFilter = signature.getSubFilter();
        if (!"adbe.pkcs7.detached".equals(subFilter) && !"ETSI.CAdES.detached".equals(subFilter))
            return unsupported(field, FORMAT_FAILURE, "The signature format " + subFilter + " is not supported.");
        Signed signed;
        try {
            signed = signed(field, "signature", new CMSSignedData(new CMSProcessableByteArray(data), cms));
        } catch (Exception e) {
            return unsupported(field, FORMAT_FAILURE, "The signature is not a CMS signature: " + e.getMessage());
        }
        int hash = hashAlgorithm(signed.signer().getDigestAlgOID());
        if (hash == 0)
            return unsupported(field, FORMAT_FAILURE, "The signature's hash algorithm " + signed.signer().getDigestAlgOID() + " is not supported.");

        SignatureContent content = new SignatureContent(2).put("HashAlgorithm", hash);
        Attribute token = attribute(signed.signer().getUnsignedAttributes(), PKCSObjectIdentifiers.id_aa_signatureTimeStampToken);
        SignatureContent stamp = null;
        if (token != null) {
            try {
                stamp = timeStamp(field, token.getAttrValues().getObjectAt(0).toASN1Primitive().getEncoded(), signed.signer().getSignature(),
                        "signature time-stamp");
            } catch (IOException e) {
                // a token that cannot be encoded is no time-stamp
            }
        }
        content.put("TimeStamp", stamp);
        SignatureContent proof = proof(stamp, field);
        Instant time = proof == null ? null : date(proof);
        int source = source(proof);
        if (proof == null && (profile.options().timeSources() & SIGNING_TIME) != 0) {
            time = signingTime(signed.signer(), signature);
            source = time == null ? 0 : SIGNING_TIME;
        }
        return check(signed, content, time == null ? now : time, source, null);
    }

    /**
     * The first usable proof of existence: the signature's time-stamp, else a later document
     * time-stamp; one whose certificate has expired where EXPIRED_TIME_STAMP is allowed. Null for none.
     */
    private SignatureContent proof(SignatureContent stamp, SignatureField field) {
        int allowed = profile.options().timeSources();
        if ((allowed & POE) == 0)
            return null;
        List<SignatureContent> proofs = new ArrayList<>();
        if (stamp != null)
            proofs.add(stamp);
        for (SignatureField later : fields.subList(fields.indexOf(field) + 1, fields.size())) {
            if (later.kind() == SignatureField.Kind.DOCUMENT_TIMESTAMP && content(later).getType() == 3)
                proofs.add(content(later));
        }
        for (SignatureContent proof : proofs) {
            if (proof.validity().indication() == VALID || expired(proof) && (allowed & EXPIRED_TIME_STAMP) != 0)
                return proof;
        }
        return null;
    }

    private static boolean expired(SignatureContent stamp) {
        return stamp.validity().indication() == INDETERMINATE && stamp.validity().subIndication() == OUT_OF_BOUNDS_NO_POE;
    }

    /** The time source flags of a validation time from this proof (0 for none). */
    private static int source(SignatureContent proof) {
        return proof == null ? 0 : POE | (expired(proof) ? EXPIRED_TIME_STAMP : 0);
    }

    private static Instant date(SignatureContent stamp) {
        return ((OffsetDateTime) stamp.get("Date")).toInstant();
    }

    /** The content of a time-stamp token over the data; null where the token cannot be read. */
    private SignatureContent timeStamp(SignatureField field, byte[] tokenBytes, byte[] data, String part) {
        TimeStampToken token;
        Signed signed;
        try {
            token = new TimeStampToken(new CMSSignedData(tokenBytes));
            signed = signed(field, part, token.toCMSSignedData());
        } catch (Exception e) {
            return null;
        }
        TimeStampTokenInfo info = token.getTimeStampInfo();
        int hash = hashAlgorithm(info.getMessageImprintAlgOID().getId());
        if (hash == 0)
            return null;
        SignatureContent content = new SignatureContent(3).put("HashAlgorithm", hash).put("Date", Certificate.utc(info.getGenTime()));
        ConstraintResult imprint = Arrays.equals(Cms.digest(hash, data), info.getMessageImprintDigest()) ? null
                : result(field, part, INVALID, HASH_FAILURE, "The time-stamp's message imprint does not match the stamped data.");
        SignatureContent proof = proof(null, field);
        return check(signed, content, proof == null ? now : date(proof), source(proof), imprint);
    }

    /**
     * Checks a signer at a validation time: its certificate, its signature value and its chain;
     * fills in the content and returns it.
     */
    private SignatureContent check(Signed signed, SignatureContent content, Instant time, int source, ConstraintResult imprint) {
        content.put("ValidationTime", Certificate.utc(Date.from(time))).put("ValidationTimeSource", source);
        boolean timeStamp = content.getType() == 3;
        List<ConstraintResult> results = new ArrayList<>();
        if (imprint != null)
            results.add(imprint);
        X509Certificate signer = signer(signed);
        if (signer == null) {
            results.add(result(signed, INDETERMINATE, NO_SIGNING_CERTIFICATE_FOUND, "The signing certificate is not found."));
        } else {
            results.add(verify(signed, signer));
            chain(signed, signer, time, (source & POE) != 0, profile.constraints(timeStamp), content, results);
        }
        ConstraintResult worst = null;
        for (ConstraintResult result : results) {
            if (result.indication() != VALID && (worst == null || result.indication() == INVALID && worst.indication() != INVALID))
                worst = result;
        }
        String what = timeStamp ? "time-stamp" : "signature";
        return content.put("Validity", worst == null ? result(signed, VALID, 0, "The " + what + " is valid.")
                : result(signed, worst.indication(), worst.subIndication(), worst.message()));
    }

    /** The signing certificate, from the CMS or the DSS; null where neither has it. */
    private X509Certificate signer(Signed signed) {
        List<X509Certificate> candidates = new ArrayList<>(signed.certificates());
        candidates.addAll(dssCertificates);
        for (X509Certificate certificate : candidates) {
            try {
                if (signed.signer().getSID().match(new JcaX509CertificateHolder(certificate)))
                    return certificate;
            } catch (Exception e) {
                // not this one
            }
        }
        return null;
    }

    private ConstraintResult verify(Signed signed, X509Certificate certificate) {
        try {
            // With the key alone: BouncyCastle would refuse a certificate that is no longer valid, which the chain check reports.
            if (signed.signer().verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(Cms.BC).build(certificate.getPublicKey())))
                return result(signed, VALID, 0, "The signature value matches the signed data and the signing certificate.");
        } catch (CMSSignerDigestMismatchException e) {
            return result(signed, INVALID, HASH_FAILURE, "The signed data do not match the hash in the signature.");
        } catch (Exception e) {
            // fall through: the value cannot be verified
        }
        return result(signed, INVALID, SIG_CRYPTO_FAILURE, "The signature value cannot be verified with the signing certificate's key.");
    }

    /** Builds and checks the chain of the signing certificate; puts it into the content, its results into results. */
    private void chain(Signed signed, X509Certificate signer, Instant time, boolean poe, TrustConstraints constraints, SignatureContent content,
            List<ConstraintResult> results) {
        int sources = profile.options().certificateSources();
        Map<X509Certificate, Integer> pool = new LinkedHashMap<>();
        Map<X509Certificate, Integer> anchors = new LinkedHashMap<>();
        // The signing certificate counts as found in the signature where it is there, whatever the sources.
        if (signed.certificates().contains(signer))
            pool.put(signer, SIGNATURE);
        if ((sources & SIGNATURE) != 0)
            add(pool, signed.certificates(), SIGNATURE);
        if ((sources & DSS) != 0)
            add(pool, dssCertificates, DSS);
        if ((sources & SYSTEM) != 0)
            add(pool, system(), SYSTEM);
        if ((constraints.trustSources() & SYSTEM) != 0)
            add(anchors, system(), SYSTEM);
        if ((constraints.trustSources() & CUSTOM) != 0 && profile.trustList() != null)
            add(anchors, profile.trustList().certificates(), CUSTOM);
        anchors.forEach((certificate, flag) -> pool.merge(certificate, flag, (a, b) -> a | b));

        List<X509Certificate> chain = new ArrayList<>(List.of(signer));
        boolean trusted = false;
        while (chain.size() < 16) {
            X509Certificate last = chain.get(chain.size() - 1);
            if (anchors.containsKey(last)) {
                trusted = true;
                break;
            }
            if (issued(last, last))
                break;
            X509Certificate issuer = pool.keySet().stream().filter(candidate -> issued(last, candidate)).findFirst().orElse(null);
            if (issuer == null && (sources & DOWNLOAD) != 0 && (issuer = download(last)) != null)
                pool.merge(issuer, DOWNLOAD, (a, b) -> a | b);
            if (issuer == null || chain.contains(issuer))
                break;
            chain.add(issuer);
        }
        X509Certificate top = chain.get(chain.size() - 1);
        List<Certificate> certificates = new ArrayList<>();
        for (int i = 0; i < chain.size(); i++) {
            X509Certificate certificate = chain.get(i);
            ConstraintResult validity = validity(signed, certificate, i + 1 < chain.size() ? chain.get(i + 1) : null,
                    anchors.containsKey(certificate), !trusted && certificate == top, time, poe, constraints.revocationPolicy());
            results.add(validity);
            certificates.add(new Certificate(certificate, pool.getOrDefault(certificate, 0), validity));
        }
        content.put("SigningCertificate", certificates.get(0)).put("CertificateChain", new CertificateChain(certificates, issued(top, top)));
    }

    private static void add(Map<X509Certificate, Integer> map, List<X509Certificate> certificates, int flag) {
        for (X509Certificate certificate : certificates)
            map.merge(certificate, flag, (a, b) -> a | b);
    }

    /** Whether the certificate names the candidate as its issuer and bears its signature. */
    private static boolean issued(X509Certificate certificate, X509Certificate candidate) {
        if (!certificate.getIssuerX500Principal().equals(candidate.getSubjectX500Principal()))
            return false;
        try {
            certificate.verify(candidate.getPublicKey(), Cms.BC);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The issuer from the certificate's AIA CA issuers URL; null where there is none. */
    private static X509Certificate download(X509Certificate certificate) {
        try {
            AuthorityInformationAccess access = AuthorityInformationAccess.fromExtensions(new JcaX509CertificateHolder(certificate).getExtensions());
            for (AccessDescription description : access == null ? new AccessDescription[0] : access.getAccessDescriptions()) {
                GeneralName location = description.getAccessLocation();
                if (!description.getAccessMethod().equals(AccessDescription.id_ad_caIssuers) || location.getTagNo() != GeneralName.uniformResourceIdentifier)
                    continue;
                byte[] answer = Remote.call(location.getName().toString(), null, null);
                for (java.security.cert.Certificate candidate : CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(answer))) {
                    if (issued(certificate, (X509Certificate) candidate))
                        return (X509Certificate) candidate;
                }
            }
        } catch (Exception e) {
            // no issuer to be had
        }
        return null;
    }

    /** The validity of one certificate of a chain at the validation time. */
    private ConstraintResult validity(Signed signed, X509Certificate certificate, X509Certificate issuer, boolean anchor, boolean untrustedTop,
            Instant time, boolean poe, int policy) {
        String part = signed.part() + " certificate " + certificate.getSubjectX500Principal().getName();
        if (time.isBefore(certificate.getNotBefore().toInstant()))
            return result(signed.field(), part, INDETERMINATE, NOT_YET_VALID, "The certificate is not yet valid at the validation time.");
        if (time.isAfter(certificate.getNotAfter().toInstant()))
            return result(signed.field(), part, INDETERMINATE, poe ? EXPIRED : OUT_OF_BOUNDS_NO_POE,
                    "The certificate had expired at the validation time.");
        if (untrustedTop)
            return result(signed.field(), part, INDETERMINATE, NO_CERTIFICATE_CHAIN_FOUND, "The certificate's chain reaches no trust anchor.");
        ConstraintResult revocation = anchor || issuer == null ? null : revocation(signed, part, certificate, issuer, time, poe, policy);
        return revocation != null ? revocation
                : result(signed.field(), part, VALID, 0, anchor ? "The certificate is a trust anchor." : "The certificate is valid at the validation time.");
    }

    /**
     * The revocation check of a certificate as the policy (1 REQUIRED, 2 SUPPORTED, 3 OPTIONAL, 4
     * NO_CHECK) asks, with the OCSP responses and CRLs of the allowed sources; null where it passes.
     * The stand-in takes OCSP responses signed by the issuer itself (as its server makes them).
     */
    private ConstraintResult revocation(Signed signed, String part, X509Certificate certificate, X509Certificate issuer, Instant time,
            boolean poe, int policy) {
        if (policy == 4)
            return null;
        int sources = profile.options().revocationSources();
        List<byte[]> ocsps = new ArrayList<>();
        List<byte[]> crls = new ArrayList<>();
        if ((sources & SIGNATURE) != 0) {
            ocsps.addAll(signed.ocsps());
            crls.addAll(signed.crls());
        }
        if ((sources & DSS) != 0) {
            ocsps.addAll(dssOcsps);
            crls.addAll(dssCrls);
        }
        if ((sources & DOWNLOAD) != 0) {
            try {
                byte[] ocsp = Remote.ocsp(certificate, issuer);
                byte[] crl = ocsp == null ? Remote.crl(certificate) : null;
                if (ocsp != null)
                    ocsps.add(ocsp);
                if (crl != null)
                    crls.add(crl);
            } catch (Failure e) {
                // the responder cannot be reached: no information from it
            }
        }
        boolean known = false;
        Date revoked = null;
        for (byte[] ocsp : ocsps) {
            try {
                BasicOCSPResp basic = (BasicOCSPResp) new OCSPResp(ocsp).getResponseObject();
                if (basic == null || !basic.isSignatureValid(new JcaContentVerifierProviderBuilder().setProvider(Cms.BC).build(issuer.getPublicKey())))
                    continue;
                for (SingleResp response : basic.getResponses()) {
                    if (!response.getCertID().getSerialNumber().equals(certificate.getSerialNumber())
                            || !response.getCertID().matchesIssuer(new JcaX509CertificateHolder(issuer), new JcaDigestCalculatorProviderBuilder().build()))
                        continue;
                    CertificateStatus status = response.getCertStatus();
                    if (status == CertificateStatus.GOOD || status instanceof RevokedStatus)
                        known = true;
                    if (status instanceof RevokedStatus)
                        revoked = earlier(revoked, ((RevokedStatus) status).getRevocationTime());
                }
            } catch (Exception e) {
                // not a response that can be used
            }
        }
        for (byte[] der : crls) {
            try {
                X509CRL crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(new ByteArrayInputStream(der));
                if (!crl.getIssuerX500Principal().equals(certificate.getIssuerX500Principal()))
                    continue;
                crl.verify(issuer.getPublicKey(), Cms.BC);
                known = true;
                X509CRLEntry entry = crl.getRevokedCertificate(certificate);
                if (entry != null)
                    revoked = earlier(revoked, entry.getRevocationDate());
            } catch (Exception e) {
                // not a CRL that can be used
            }
        }
        if (revoked != null && !(poe && time.isBefore(revoked.toInstant())))
            return result(signed.field(), part, INVALID, REVOKED, "The certificate was revoked on " + revoked.toInstant() + ".");
        boolean namesSource = certificate.getExtensionValue(Extension.authorityInfoAccess.getId()) != null
                || certificate.getExtensionValue(Extension.cRLDistributionPoints.getId()) != null;
        if (known || policy == 3 || policy == 2 && !namesSource)
            return null;
        return result(signed.field(), part, INDETERMINATE, TRY_LATER, "No revocation information is found for the certificate.");
    }

    private static Date earlier(Date a, Date b) {
        return a == null || b.before(a) ? b : a;
    }

    /** The signer of a CMS with its certificates and the revocation information it holds. */
    private static Signed signed(SignatureField field, String part, CMSSignedData cms) throws Exception {
        SignerInformation signer = cms.getSignerInfos().getSigners().iterator().next();
        List<X509Certificate> certificates = new ArrayList<>();
        JcaX509CertificateConverter converter = new JcaX509CertificateConverter();
        for (X509CertificateHolder holder : cms.getCertificates().getMatches(null))
            certificates.add(converter.getCertificate(holder));
        List<byte[]> ocsps = new ArrayList<>();
        List<byte[]> crls = new ArrayList<>();
        for (X509CRLHolder crl : cms.getCRLs().getMatches(null))
            crls.add(crl.getEncoded());
        Attribute archival = attribute(signer.getSignedAttributes(), REVOCATION_INFO);
        if (archival != null) {
            for (ASN1Encodable item : ASN1Sequence.getInstance(archival.getAttrValues().getObjectAt(0))) {
                ASN1TaggedObject tagged = ASN1TaggedObject.getInstance(item);
                if (tagged.getTagNo() > 1)
                    continue;
                for (ASN1Encodable value : ASN1Sequence.getInstance(tagged.getExplicitBaseObject()))
                    (tagged.getTagNo() == 0 ? crls : ocsps).add(value.toASN1Primitive().getEncoded());
            }
        }
        return new Signed(field, part, signer, certificates, ocsps, crls);
    }

    private static Attribute attribute(AttributeTable table, ASN1ObjectIdentifier oid) {
        return table == null ? null : table.get(oid);
    }

    /** The signing time attribute of the CMS, else the signature dictionary's /M; null where neither is. */
    private static Instant signingTime(SignerInformation signer, PDSignature signature) {
        Attribute time = attribute(signer.getSignedAttributes(), CMSAttributes.signingTime);
        if (time != null)
            return Time.getInstance(time.getAttrValues().getObjectAt(0)).getDate().toInstant();
        return signature.getSignDate() == null ? null : signature.getSignDate().toInstant();
    }

    /** The code (com.obbetra.crypto.HashAlgorithm) of a digest algorithm OID; 0 for one that has none. */
    private static int hashAlgorithm(String oid) {
        for (int code = 1; code <= 9; code++) {
            try {
                if (Cms.hashOid(code).getId().equals(oid))
                    return code;
            } catch (RuntimeException e) {
                // an algorithm the finder does not know
            }
        }
        return 0;
    }

    private static X509Certificate certificate(byte[] der) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        } catch (Exception e) {
            return null;
        }
    }

    /** The JDK's trusted certificates (its cacerts). */
    private static synchronized List<X509Certificate> system() {
        if (system == null) {
            system = new ArrayList<>();
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager)
                        system.addAll(Arrays.asList(((X509TrustManager) manager).getAcceptedIssuers()));
                }
            } catch (Exception e) {
                // no system store: no anchors from it
            }
        }
        return system;
    }

    private SignatureContent unsupported(SignatureField field, int subIndication, String message) {
        return new SignatureContent(1).put("Validity", result(field, "signature", INDETERMINATE, subIndication, message));
    }

    private ConstraintResult result(Signed signed, int indication, int subIndication, String message) {
        return result(signed.field(), signed.part(), indication, subIndication, message);
    }

    /** A constraint's result, told to every constraint handler. */
    private ConstraintResult result(SignatureField field, String part, int indication, int subIndication, String message) {
        ConstraintResult result = new ConstraintResult(indication, subIndication, message);
        listeners.call("constraintHandler", message, Project.enumValue("com.obbetra.signaturevalidation.Indication", indication),
                Project.enumValue("com.obbetra.signaturevalidation.SubIndication", subIndication), wrapper(field), part);
        return result;
    }

    /** The project's SignedSignatureField for a field, as the handlers get it. */
    private Object wrapper(SignatureField field) {
        return wrappers.computeIfAbsent(field, key -> {
            try {
                return Project.type("com.obbetra.pdf.SignedSignatureField").getMethod("createDynamicObject", long.class)
                        .invoke(null, Dispatcher.handle(key));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
