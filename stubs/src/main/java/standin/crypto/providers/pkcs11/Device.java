// Part of the stand-in for the native libraries: a device (slot with a token) of a PKCS#11 module.
package standin.crypto.providers.pkcs11;

import standin.Obj;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11Exception;

/**
 * Stand-in for com.obbetra.crypto.providers.pkcs11.Device: a slot that holds a token. Its
 * description is the token's label, null where that is blank.
 */
public class Device extends Obj {

    private final Module module;
    private final long slot;

    Device(Module module, long slot) {
        this.module = module;
        this.slot = slot;
    }

    /** Opens a session; a PIN (may be null) logs it in. */
    public Session createSessionNative(String pin) {
        Session session = new Session(module, slot);
        if (pin != null) {
            try {
                session.loginNative(pin);
            } catch (RuntimeException e) {
                session.close();
                throw e;
            }
        }
        return session;
    }

    public String getDescriptionNative() {
        return text(token().label);
    }

    public String getManufacturerIDNative() {
        return text(token().manufacturerID);
    }

    private CK_TOKEN_INFO token() {
        try {
            return module.pkcs11().C_GetTokenInfo(slot);
        } catch (PKCS11Exception e) {
            throw Module.failure("The device cannot be read", e);
        }
    }

    /** A blank-padded PKCS#11 text without its padding; null where it is blank. */
    private static String text(char[] text) {
        String trimmed = new String(text).trim();
        return trimmed.isEmpty() ? null : trimmed;
    }
}
