// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.profiles.Profile.
package standin.signaturevalidation.profiles;

import standin.Obj;
import standin.signaturevalidation.CustomTrustList;

/**
 * Stand-in for a validation profile: its validation options, the trust constraints for signing
 * certificates and for time-stamps (live sub-objects) and an optional custom trust list.
 */
public abstract class Profile extends Obj {

    protected Profile() {
        with("ValidationOptions", new ValidationOptions());
        with("SigningCertTrustConstraints", new TrustConstraints());
        with("TimeStampTrustConstraints", new TrustConstraints());
        with("CustomTrustList", null);
    }

    public boolean setCustomTrustListNative(CustomTrustList list, Object value) {
        set("CustomTrustList", list);
        return true;
    }

    public ValidationOptions options() {
        return (ValidationOptions) get("ValidationOptions");
    }

    /** The trust constraints for signing certificates, or for time-stamps where timeStamps is true. */
    public TrustConstraints constraints(boolean timeStamps) {
        return (TrustConstraints) get(timeStamps ? "TimeStampTrustConstraints" : "SigningCertTrustConstraints");
    }

    public CustomTrustList trustList() {
        return (CustomTrustList) get("CustomTrustList");
    }
}
