// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.profiles.ValidationOptions.
package standin.signaturevalidation.profiles;

import standin.Obj;

/**
 * Stand-in for the validation options of a profile. The code says nothing of the defaults; the
 * stand-in allows every source it has: all time sources (7), certificates from the signature, the
 * document's DSS, downloads and the system store (15), revocation information from the signature,
 * the DSS and downloads (7).
 */
public class ValidationOptions extends Obj {

    ValidationOptions() {
        with("TimeSource", 7);
        with("CertificateSources", 15);
        with("RevocationInformationSources", 7);
    }

    public int timeSources() {
        return (Integer) get("TimeSource");
    }

    public int certificateSources() {
        return (Integer) get("CertificateSources");
    }

    public int revocationSources() {
        return (Integer) get("RevocationInformationSources");
    }
}
