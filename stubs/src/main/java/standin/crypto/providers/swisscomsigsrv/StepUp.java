// Part of the stand-in for the native libraries: the step-up of the swisscomsigsrv service.
package standin.crypto.providers.swisscomsigsrv;

import standin.Listeners;
import standin.Obj;

/**
 * Stand-in for com.obbetra.crypto.providers.swisscomsigsrv.StepUp: the MSISDN, message and
 * language sent with an on-demand signature, and the listeners told the consent URL.
 */
public class StepUp extends Obj {

    private final Listeners listeners = new Listeners();

    public StepUp(String msisdn, String message, String language) {
        with("MSISDN", msisdn);
        with("Message", message);
        with("Language", language);
    }

    public long addConsentRequiredHandlerNative(Object handler) {
        return listeners.add(handler);
    }

    public boolean removeConsentRequiredHandlerNative(long context) {
        return listeners.remove(context);
    }

    /** Calls every listener's consentRequiredHandler(url), on this thread. */
    void consentRequired(String url) {
        listeners.call("consentRequiredHandler", url);
    }
}
