/*
 * Wraps a native conversion-options object behind a handle and exposes its conformance level as a
 * property. Construction obtains the handle from native code, and each accessor passes that handle
 * to a native call and inspects the last error code when the call reports failure.
 */
package com.obbetra.pdfa.conversion;

import com.obbetra.internal.NativeObject;

public class ConversionOptions extends NativeObject
{
    protected ConversionOptions(long handle)
    {
        super(handle);
    }

    /**
     * Wraps an existing native handle without creating a new native object, unlike the public
     * constructor.
     */
    public static ConversionOptions createDynamicObject(long handle)
    {
        return new ConversionOptions(handle);
    }

    public ConversionOptions()
    {
       this( newHelper() );
    }

    private static long newHelper()
    {
        // A zero handle means creation failed; error code 0 gives a generic RuntimeException, and
        // any other code goes through throwLastRuntimeException.
        final long result = newNative();
        if (result == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new java.lang.RuntimeException( "An unexpected error occurred" );
                default:
                    throwLastRuntimeException();
            }
        }

        return result;
    }

    private static native long newNative();


    /**
     * Property for conformance level for a conversion process.
     */
    public com.obbetra.pdf.Conformance getConformance()
    {
        Integer result = getConformanceNative( getHandle() );

        // A null result with error code 0 is not a failure; it is returned as a null conformance.
        if ( result == null )
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
            }
        }

        return (result == null) ? null : new com.obbetra.pdf.Conformance(result);
    }
    private native Integer getConformanceNative( long handle);


    /**
     * Property for conformance level for a conversion process.
     */
    public void setConformance(com.obbetra.pdf.Conformance value)
    {
        // Null is sent as value 0 with a true flag, so the native side can tell an unset level
        // from a real value of 0.
        boolean success = setConformanceNative( getHandle(), value == null ? 0 : value.getValue(), value == null );

        if (!success)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new java.lang.RuntimeException( "An unexpected error occurred" );
                default:
                    throwLastRuntimeException();
            }
        }
    }
    private native boolean setConformanceNative( long handle, int value, boolean valueIsNull);


}
