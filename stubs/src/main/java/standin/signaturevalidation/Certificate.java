// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.Certificate.
package standin.signaturevalidation;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Date;
import org.apache.pdfbox.util.Hex;
import standin.Obj;

/**
 * A certificate of a validated signature's chain, with the sources it was found in (DataSource
 * flags) and its validity at the signature's validation time. Names are RFC 2253 distinguished
 * names; the fingerprint is the SHA-256 of the DER, in upper-case hex.
 */
public class Certificate extends Obj {

    Certificate(X509Certificate certificate, int sources, ConstraintResult validity) {
        try {
            with("SubjectName", certificate.getSubjectX500Principal().getName());
            with("IssuerName", certificate.getIssuerX500Principal().getName());
            with("NotBefore", utc(certificate.getNotBefore()));
            with("NotAfter", utc(certificate.getNotAfter()));
            with("Fingerprint", Hex.getString(MessageDigest.getInstance("SHA-256").digest(certificate.getEncoded())));
            with("RawData", certificate.getEncoded());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        with("Source", sources);
        with("Validity", validity);
    }

    static OffsetDateTime utc(Date date) {
        return date == null ? null : OffsetDateTime.ofInstant(date.toInstant(), ZoneOffset.UTC);
    }
}
