// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.profiles.TrustConstraints.
package standin.signaturevalidation.profiles;

import standin.Obj;

/**
 * Stand-in for trust constraints. The code says nothing of the defaults; the stand-in trusts the
 * system store and the custom trust list (8 | 1024; it has no AATL or EUTL) and checks revocation
 * where a certificate names a source for it (SUPPORTED, 2).
 */
public class TrustConstraints extends Obj {

    TrustConstraints() {
        with("TrustSources", 8 | 1024);
        with("RevocationCheckPolicy", 2);
    }

    public int trustSources() {
        return (Integer) get("TrustSources");
    }

    /** 1 REQUIRED, 2 SUPPORTED, 3 OPTIONAL, 4 NO_CHECK. */
    public int revocationPolicy() {
        return (Integer) get("RevocationCheckPolicy");
    }
}
