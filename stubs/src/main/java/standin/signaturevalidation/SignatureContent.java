// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.SignatureContent and its subclasses.
package standin.signaturevalidation;

import standin.Obj;

/**
 * The content of a signature: type 1 unsupported (its validity only), 2 CMS (validation time and
 * its sources, hash algorithm, signature time-stamp, signing certificate and chain), 3 time-stamp
 * token (the same, with the token's date instead of a time-stamp).
 */
public class SignatureContent extends Obj {

    private final int type;

    SignatureContent(int type) {
        this.type = type;
        if (type != 1) {
            with("SigningCertificate", null);
            with("CertificateChain", null);
            with(type == 2 ? "TimeStamp" : "Date", null);
        }
    }

    @Override
    public int getType() {
        return type;
    }

    SignatureContent put(String property, Object value) {
        with(property, value);
        return this;
    }

    ConstraintResult validity() {
        return (ConstraintResult) get("Validity");
    }
}
