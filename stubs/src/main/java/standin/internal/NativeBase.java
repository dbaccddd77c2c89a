// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin.internal;

import standin.Dispatcher;

/**
 * Stand-in for the natives of com.obbetra.internal.NativeBase: library start and end, and this
 * thread's last error.
 */
public final class NativeBase {

    private NativeBase() {
    }

    public static void initialize() {
        // nothing to set up: the stand-in keeps no global state beyond its handle table
    }

    public static void uninitialize() {
        // nothing to release
    }

    public static int getLastErrorCode() {
        return Dispatcher.lastErrorCode();
    }

    public static String getLastErrorMessage() {
        return Dispatcher.lastErrorMessage();
    }

    public static void setLastErrorNative(int type, String message) {
        Dispatcher.setLastError(type, message);
    }
}
