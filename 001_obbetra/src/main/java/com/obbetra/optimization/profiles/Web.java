/*
 * Wraps a native profile handle as the Web kind of Profile, with a resolution value that may be
 * absent. The no-argument constructor obtains a fresh native object; the protected one adopts an
 * existing handle.
 */
package com.obbetra.optimization.profiles;

public class Web extends Profile {
    protected Web(long handle) {
        super(handle);
    }

    public static Web createDynamicObject(long handle) {
        return new Web(handle);
    }

    public Web()  {
        this(newHelper());
    }

    /**
     * Must be static since it runs inside this(...) before construction; a zero native handle is
     * reported as an exception instead of being stored.
     */
    private static long newHelper() {
        long newNative = newNative();

        if (newNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return newNative;
    }

    /**
     * Null alone does not mean failure: with error code 0 the resolution is simply unset and null
     * is returned, while any other code raises the recorded error.
     */
    public Double getResolutionDPI() {
        Double resolutionDPINative = getResolutionDPINative(getHandle());

        if (resolutionDPINative == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return resolutionDPINative;
    }

    /**
     * Null is forwarded as is; a false native result always ends in an exception, a generic
     * RuntimeException when the error code is 0.
     */
    public void setResolutionDPI(Double resolutionDPI) {
        if (!setResolutionDPINative(getHandle(), resolutionDPI)) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    // Native methods.

    private static native long newNative();

    private native Double getResolutionDPINative(long handle);

    private native boolean setResolutionDPINative(long handle, Double resolutionDPI);
}
