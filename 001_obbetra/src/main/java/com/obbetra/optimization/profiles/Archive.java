/*
 * Wraps a native profile handle as the Archive kind of Profile, either adopting an existing handle
 * or asking the native side for a new one when constructed with no arguments.
 */
package com.obbetra.optimization.profiles;

public class Archive extends Profile {
    protected Archive(long handle) {
        super(handle);
    }

    public static Archive createDynamicObject(long handle) {
        return new Archive(handle);
    }

    public Archive()  {
        this(newHelper());
    }

    /**
     * Static because it runs as the argument to this(...), before any instance exists; a zero
     * handle means creation failed and is turned into an exception.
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

    // Native methods.

    private static native long newNative();
}
