// Part of the stand-in for the native libraries: what every crypto provider has.
package standin.crypto.providers;

import standin.Obj;

/**
 * Stand-in for a com.obbetra.crypto.providers.Provider: its type code (CONTRACT.md: 1
 * globalsigndss, 2 swisscomsigsrv, 3 pkcs11, 4 builtin), which its configurations share, and the
 * time-stamp URL that its signatures and time-stamps use (none by default).
 */
public abstract class Provider extends Obj {

    protected Provider() {
        with("TimestampUrl", null);
    }

    @Override
    public abstract int getType();

    public String timestampUrl() {
        return (String) get("TimestampUrl");
    }
}
