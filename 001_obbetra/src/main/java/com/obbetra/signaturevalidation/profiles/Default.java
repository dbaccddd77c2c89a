/*
 * Wraps a native validation profile handle as a Java object. The public constructor asks the
 * native layer for a fresh handle via newNative, while createDynamicObject wraps a handle that
 * already exists.
 */
package com.obbetra.signaturevalidation.profiles;

/**	Represents the default validation profile.
 */
public class Default extends Profile
{
    protected Default(long nativeHandle)
    {
        super(nativeHandle);
    }

    public static Default createDynamicObject(long nativeHandle)
    {
        return new Default(nativeHandle);
    }

    /**
     * Initializes a new instance of the {@link Default} class.
     */
    public Default()
    {
             this(newHelper());
    }

    private static long newHelper()
    {
            long h = newNative();
            // A zero handle means creation failed. An error code of 0 gives no specific cause, so
            // a generic RuntimeException is thrown. Any other code is passed to
            // throwLastRuntimeException.
            if (h == 0L) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
            return h;
    }

    private static native long newNative();
}
