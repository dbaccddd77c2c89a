// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.Validator.
package standin.signaturevalidation;

import standin.ListObj;
import standin.Listeners;
import standin.Obj;
import standin.pdf.Document;
import standin.signaturevalidation.profiles.Profile;

/**
 * Stand-in for a signature validator: validates the latest (selector 1) or all (2) signatures of a
 * document with a profile; every constraint checked goes to the registered constraint handlers.
 */
public class Validator extends Obj {

    private final Listeners listeners = new Listeners();

    public Validator() {
    }

    public long addConstraintHandlerNative(Object bridge) {
        return listeners.add(bridge);
    }

    /** @throws standin.Failure 5 for a context that is not registered */
    public boolean removeConstraintHandlerNative(long context) {
        return listeners.remove(context);
    }

    public ListObj validateNative(Document document, Object d, Profile profile, Object p, int selector) {
        if (document == null || profile == null)
            throw new IllegalArgumentException("The document and the profile must not be null.");
        return new ListObj(new Validation(listeners, document, profile).results(selector == 1), true);
    }
}
