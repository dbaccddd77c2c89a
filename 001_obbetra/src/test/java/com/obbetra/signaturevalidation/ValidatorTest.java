/*
 * Signs PDFs with the project's Signer and checks what Validator reports for them under several
 * profiles. signed() produces the test bytes: one signature with a chosen credential, then each
 * Signing step reopens the latest bytes and writes a further revision. trusting() builds a profile
 * that anchors the server's CA in a custom trust list. validate() and validity() run the validator
 * and read its results while the Document is still open. The tests vary the trust anchor, the
 * bytes, revocation state and certificate lifetime, and compare the Indication and SubIndication
 * that come back.
 */
package com.obbetra.signaturevalidation;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.Pdfs;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.providers.builtin.Provider;
import com.obbetra.geometry.units.Size;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.DocumentSignature;
import com.obbetra.pdf.DocumentTimestamp;
import com.obbetra.sign.Appearance;
import com.obbetra.sign.SignatureFieldOptions;
import com.obbetra.sign.Signer;
import com.obbetra.signaturevalidation.profiles.Default;
import com.obbetra.signaturevalidation.profiles.Profile;
import com.obbetra.signaturevalidation.profiles.RevocationCheckPolicy;
import com.obbetra.sys.MemoryStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Consumer;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.util.Hex;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSSignedData;
import org.junit.jupiter.api.Test;
import standin.server.Server;

/** Validating signatures made by the project's own Signer with certificates of the stand-in CA. */
class ValidatorTest {

    static final Server server = Server.shared();
    /**
     * Issued once for the class. Tests that need a revoked or expired certificate issue their own,
     * so this one stays unrevoked and in date.
     */
    static final Server.Credential signer = server.issue("Validation Signer");

    /** The PDF signed by the credential (with a signature time-stamp where asked), then changed by the steps. */
    static byte[] signed(byte[] pdf, Server.Credential credential, boolean timestamp, Signing... steps) throws Exception {
        // One provider serves the first signature and every step, so steps can create time-stamps
        // and signatures against the same /tsa URL.
        try (Provider provider = new Provider()) {
            provider.setTimestampUrl(URI.create(server.url() + "/tsa"));
            var configuration = provider.createSignatureFromCertificate(Pdfs.stream(credential.pkcs12("secret")), "secret");
            configuration.setAddTimestamp(timestamp);
            MemoryStream out = new MemoryStream();
            try (Document document = Document.open(Pdfs.stream(pdf))) {
                new Signer().sign(document, configuration, out).close();
            }
            byte[] bytes = out.toByteArray();
            // Each step gets a new Signer and output stream and reads the previous step's bytes.
            // With n steps the result has n revisions after the first signature.
            for (Signing step : steps) {
                out = new MemoryStream();
                try (Document document = Document.open(Pdfs.stream(bytes))) {
                    step.apply(new Signer(), document, provider, out);
                }
                bytes = out.toByteArray();
            }
            return bytes;
        }
    }

    /**
     * One change applied to an open signed document and written to out. The lambdas close the
     * Document that Signer returns.
     */
    interface Signing {
        void apply(Signer signer, Document document, Provider provider, MemoryStream out) throws Exception;
    }

    static byte[] text() throws Exception {
        return Pdfs.bytes(Pdfs.text(1));
    }

    /** The default profile with the stand-in CA in a custom trust list. */
    static Default trusting() throws Exception {
        Default profile = new Default();
        CustomTrustList list = new CustomTrustList();
        // The CA is added as its DER encoding, read through a stream.
        list.addCertificates(Pdfs.stream(server.ca().getEncoded()));
        profile.setCustomTrustList(list);
        return profile;
    }

    /** Validates and hands the results to the check while the document is open. */
    static void validate(byte[] pdf, Profile profile, SignatureSelector selector, Consumer<ValidationResults> check) throws Exception {
        try (Document document = Document.open(Pdfs.stream(pdf))) {
            check.accept(new Validator().validate(document, profile, selector));
        }
    }

    /**
     * Validates with LATEST and returns the overall validity of the first result. The list carries
     * the value out of the lambda, because a lambda cannot assign a local variable.
     */
    static ConstraintResult validity(byte[] pdf, Profile profile) throws Exception {
        List<ConstraintResult> validity = new ArrayList<>();
        validate(pdf, profile, SignatureSelector.LATEST, results -> validity.add(results.get(0).getSignatureContent().getValidity()));
        return validity.get(0);
    }

    static void assertResult(Indication indication, SubIndication subIndication, ConstraintResult result) {
        // Shows the result's message when the indication differs. A null subIndication expects
        // none at all.
        assertEquals(indication, result.getIndication(), result.getMessage());
        assertEquals(subIndication, result.getSubIndication());
    }

    @Test
    void aSignatureOfTheTrustedCaIsValid() throws Exception {
        // Signed with a signature time-stamp, so the stamp's date serves as proof of existence for
        // the signature.
        byte[] pdf = signed(text(), signer, true);
        validate(pdf, trusting(), SignatureSelector.LATEST, results -> {
            assertEquals(1, results.size());
            ValidationResult result = results.get(0);
            assertTrue(result.getSignatureField() instanceof DocumentSignature);
            CmsSignatureContent content = (CmsSignatureContent) result.getSignatureContent();
            assertResult(Indication.VALID, null, content.getValidity());
            assertEquals(HashAlgorithm.SHA256, content.getHashAlgorithm());
            TimeStampContent stamp = content.getTimeStamp();
            assertResult(Indication.VALID, null, stamp.getValidity());
            // The validation time equals the time-stamp's date, and PROOF_OF_EXISTENCE is its only
            // source.
            assertEquals(stamp.getDate(), content.getValidationTime());
            assertEquals(EnumSet.of(TimeSource.PROOF_OF_EXISTENCE), content.getValidationTimeSource());
            assertTrue(stamp.getSigningCertificate().getSubjectName().contains("CN=Stand-in Time-Stamp Authority"));

            CertificateChain chain = content.getCertificateChain();
            assertTrue(chain.getIsComplete());
            // A chain of two, signer then CA, whose first element is the same object that
            // getSigningCertificate returns.
            assertEquals(2, chain.size());
            assertEquals(content.getSigningCertificate(), chain.get(0));
            Certificate certificate = chain.get(0);
            assertEquals("O=Stand-in,CN=Validation Signer", certificate.getSubjectName());
            assertEquals("O=Stand-in,CN=Stand-in Test CA", certificate.getIssuerName());
            assertEquals(signer.certificate().getNotAfter().toInstant(), certificate.getNotAfter().toInstant());
            assertArrayEquals(assertDoesNotThrow(() -> signer.certificate().getEncoded()), certificate.getRawData());
            assertEquals(64, certificate.getFingerprint().length());
            assertResult(Indication.VALID, null, certificate.getValidity());
            // The CA certificate was found in the signature, in the document's DSS and in the
            // custom trust list; all three sources are recorded.
            assertEquals(EnumSet.of(DataSource.EMBED_IN_SIGNATURE, DataSource.EMBED_IN_DOCUMENT, DataSource.CUSTOM_TRUST_LIST),
                    chain.get(1).getSource());
        });
        // Outside validate(), the result's field must equal the field read from the same open
        // document.
        try (Document document = Document.open(Pdfs.stream(pdf))) {
            ValidationResult result = new Validator().validate(document, trusting(), SignatureSelector.LATEST).get(0);
            assertEquals(document.getSignatureFields().get(0), result.getSignatureField());
        }
    }

    @Test
    void withoutTheAnchorTheChainIsIndeterminate() throws Exception {
        byte[] pdf = signed(text(), signer, false);
        // Default alone has no custom trust list. The chain is complete but not anchored, which
        // gives NO_CERTIFICATE_CHAIN_FOUND, and with no time-stamp the signature time is used.
        validate(pdf, new Default(), SignatureSelector.LATEST, results -> {
            CmsSignatureContent content = (CmsSignatureContent) results.get(0).getSignatureContent();
            assertResult(Indication.INDETERMINATE, SubIndication.NO_CERTIFICATE_CHAIN_FOUND, content.getValidity());
            assertTrue(content.getCertificateChain().getIsComplete());
            assertEquals(EnumSet.of(TimeSource.SIGNATURE_TIME), content.getValidationTimeSource());
        });
        Default profile = trusting();
        // Limiting trust sources to SYSTEM ignores the custom list, even though that list holds
        // the CA.
        profile.getSigningCertTrustConstraints().setTrustSources(EnumSet.of(DataSource.SYSTEM));
        assertResult(Indication.INDETERMINATE, SubIndication.NO_CERTIFICATE_CHAIN_FOUND, validity(pdf, profile));
    }

    @Test
    void aChangedByteOrSignatureValueIsInvalid() throws Exception {
        byte[] pdf = signed(text(), signer, false);
        byte[] changed = pdf.clone();
        changed[10] ^= 1; // in the header's binary comment, inside the signed range
        assertResult(Indication.INVALID, SubIndication.HASH_FAILURE, validity(changed, trusting()));

        byte[] value;
        try (PDDocument document = Loader.loadPDF(pdf)) {
            var signature = document.getSignatureDictionaries().get(0);
            // The signer's raw signature value; its hex form is then searched for in the file's
            // /Contents text.
            value = new CMSSignedData(ContentInfo.getInstance(new ASN1InputStream(signature.getContents(pdf)).readObject())).getSignerInfos().iterator().next().getSignature();
        }
        String text = new String(pdf, StandardCharsets.ISO_8859_1);
        // indexOf gives -1 when nothing is found, which makes at = 19, so at > 20 proves the value
        // was found. Adding 20 lands inside the value rather than on its first character.
        int at = text.indexOf(Hex.getString(value)) + 20;
        assertTrue(at > 20);
        changed = pdf.clone();
        // Swaps one hex digit for another. The CMS still parses, the byte range is untouched, and
        // only the signature check fails: SIG_CRYPTO_FAILURE rather than HASH_FAILURE.
        changed[at] = (byte) (changed[at] == '0' ? '1' : '0');
        assertResult(Indication.INVALID, SubIndication.SIG_CRYPTO_FAILURE, validity(changed, trusting()));
    }

    @Test
    void latestOrAllSignaturesInRevisionOrder() throws Exception {
        Server.Credential second = server.issue("Second Signer");
        // After the first signature come three steps: a second signer, an empty field, and a
        // document time-stamp.
        byte[] pdf = signed(text(), signer, false,
                (s, document, provider, out) -> s.sign(document,
                        provider.createSignatureFromCertificate(Pdfs.stream(second.pkcs12("secret")), "secret"), out).close(),
                (s, document, provider, out) -> s.addSignatureField(document,
                        new SignatureFieldOptions(Appearance.createFieldBoundingBox(new Size(100, 40))), out).close(),
                (s, document, provider, out) -> s.addTimestamp(document, provider.createTimestamp(), out).close());
        validate(pdf, trusting(), SignatureSelector.ALL, results -> {
            // Three results in revision order; the empty field adds no result.
            assertEquals(3, results.size());
            assertEquals("O=Stand-in,CN=Validation Signer",
                    ((CmsSignatureContent) results.get(0).getSignatureContent()).getSigningCertificate().getSubjectName());
            CmsSignatureContent secondContent = (CmsSignatureContent) results.get(1).getSignatureContent();
            assertEquals("O=Stand-in,CN=Second Signer", secondContent.getSigningCertificate().getSubjectName());
            assertNull(secondContent.getTimeStamp());
            TimeStampContent stamp = (TimeStampContent) results.get(2).getSignatureContent();
            assertTrue(results.get(2).getSignatureField() instanceof DocumentTimestamp);
            assertResult(Indication.VALID, null, stamp.getValidity());
            assertEquals(HashAlgorithm.SHA256, stamp.getHashAlgorithm());
            // the later document time-stamp proves that the signatures existed at its time
            assertEquals(stamp.getDate(), secondContent.getValidationTime());
            assertEquals(EnumSet.of(TimeSource.PROOF_OF_EXISTENCE), secondContent.getValidationTimeSource());
            assertTrue(Duration.between(stamp.getDate().toInstant(), Instant.now()).toMinutes() < 5);
        });
        // LATEST keeps only the last revision's document time-stamp.
        validate(pdf, trusting(), SignatureSelector.LATEST,
                results -> assertTrue(results.size() == 1 && results.get(0).getSignatureContent() instanceof TimeStampContent));
        // An unsigned PDF gives an empty list, not an error.
        validate(text(), trusting(), SignatureSelector.ALL, results -> assertTrue(results.isEmpty()));
    }

    @Test
    void revokedExpiredAndUncheckedCertificates() throws Exception {
        Server.Credential revoked = server.issue("Revoked Signer");
        byte[] plain = signed(text(), revoked, false);
        byte[] stamped = signed(text(), revoked, true);
        Thread.sleep(1100); // time-stamps and revocation dates count whole seconds
        // Revoked after both documents were signed. Without a time-stamp the revocation counts
        // against the signature.
        server.revoke(revoked.certificate());
        assertResult(Indication.INVALID, SubIndication.REVOKED, validity(plain, trusting()));
        // a time-stamp proves the signature existed before the revocation
        assertResult(Indication.VALID, null, validity(stamped, trusting()));

        Default unchecked = trusting();
        // NO_CHECK skips the revocation lookup, so the revoked signature is VALID.
        unchecked.getSigningCertTrustConstraints().setRevocationCheckPolicy(RevocationCheckPolicy.NO_CHECK);
        assertResult(Indication.VALID, null, validity(plain, unchecked));
        Default required = trusting();
        required.getSigningCertTrustConstraints().setRevocationCheckPolicy(RevocationCheckPolicy.REQUIRED);
        // REQUIRED with no revocation sources leaves the check unanswered, giving TRY_LATER even
        // for the unrevoked class credential.
        required.getValidationOptions().setRevocationInformationSources(EnumSet.noneOf(DataSource.class));
        assertResult(Indication.INDETERMINATE, SubIndication.TRY_LATER, validity(signed(text(), signer, false), required));

        Instant now = Instant.now();
        // Valid from 20 days ago until 10 days ago. Without a time-stamp there is no proof that
        // the signature existed while the certificate was in date.
        Server.Credential expired = server.issue("Expired Signer", now.minus(Duration.ofDays(20)), now.minus(Duration.ofDays(10)));
        assertResult(Indication.INDETERMINATE, SubIndication.OUT_OF_BOUNDS_NO_POE, validity(signed(text(), expired, false), trusting()));
    }

    @Test
    void everyConstraintGoesToTheListeners() throws Exception {
        byte[] pdf = signed(text(), signer, false);
        List<Validator.Constraint> events = new ArrayList<>();
        // Kept in a variable so the very instance that was added can be removed.
        Validator.ConstraintListener listener = events::add;
        Validator validator = new Validator();
        validator.addConstraintListener(listener);
        try (Document document = Document.open(Pdfs.stream(pdf))) {
            ValidationResult result = validator.validate(document, new Default(), SignatureSelector.LATEST).get(0);
            // Every event names the validated field. The last event is the overall result with
            // data part "signature", and some event names the CA in its data part.
            assertTrue(events.size() >= 3);
            for (Validator.Constraint event : events)
                assertEquals(result.getSignatureField(), event.getSignature());
            Validator.Constraint last = events.get(events.size() - 1);
            assertEquals(Indication.INDETERMINATE, last.getIndication());
            assertEquals(SubIndication.NO_CERTIFICATE_CHAIN_FOUND, last.getSubIndication());
            assertEquals(result.getSignatureContent().getValidity().getMessage(), last.getMessage());
            assertEquals("signature", last.getDataPart());
            assertTrue(events.stream().anyMatch(event -> event.getDataPart().contains("CN=Stand-in Test CA")));

            validator.removeConstraintListener(listener);
            events.clear();
            // After removal, a second validation must not add any events.
            validator.validate(document, new Default(), SignatureSelector.LATEST);
            assertTrue(events.isEmpty());
        }
    }

    @Test
    void trustListsReadCertificatesAndArchives() throws Exception {
        CustomTrustList list = new CustomTrustList();
        // Builds PEM text: the CA's DER encoded with Base64 MIME and framed by header and footer
        // lines.
        String pem = "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(server.ca().getEncoded())
                + "\n-----END CERTIFICATE-----\n";
        list.addCertificates(Pdfs.stream(pem.getBytes(StandardCharsets.US_ASCII)));
        // A PKCS#12 archive can be added too. A wrong password gives PasswordException, and bytes
        // that are neither archive nor certificate give CorruptException.
        list.addArchive(Pdfs.stream(signer.pkcs12("secret")), "secret");
        assertThrows(PasswordException.class, () -> list.addArchive(Pdfs.stream(signer.pkcs12("secret")), "wrong"));
        assertThrows(CorruptException.class, () -> list.addArchive(Pdfs.stream("no archive".getBytes()), "secret"));
        assertThrows(CorruptException.class, () -> list.addCertificates(Pdfs.stream("no certificate".getBytes())));

        Default profile = new Default();
        profile.setCustomTrustList(list);
        assertEquals(list, profile.getCustomTrustList());
        // A list filled only from the PEM text and the archive is enough for a VALID result.
        assertResult(Indication.VALID, null, validity(signed(text(), signer, false), profile));
    }
}
