// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin.pdf;

import standin.Obj;

/**
 * Stand-in for a com.obbetra.pdf.Encryption: the passwords and /P permission bits that an output
 * is encrypted with.
 */
public class Encryption extends Obj {

    public Encryption(String ownerPassword, String userPassword, int permissions) {
        with("UserPassword", userPassword);
        with("OwnerPassword", ownerPassword);
        with("Permissions", permissions);
    }

    public boolean setPermissionsNative(String ownerPassword, int permissions) {
        set("OwnerPassword", ownerPassword);
        set("Permissions", permissions);
        return true;
    }

    /** The user password, "" for none. */
    public String userPassword() {
        Object password = get("UserPassword");
        return password == null ? "" : (String) password;
    }

    /** The owner password; where it is empty, the user password serves as owner password. */
    public String ownerPassword() {
        Object password = get("OwnerPassword");
        return password == null || ((String) password).isEmpty() ? userPassword() : (String) password;
    }

    public int permissions() {
        return (Integer) get("Permissions");
    }
}
