/*
 * Wraps a native font-options object by its handle and exposes two boolean switches, font merging
 * and removal of the 14 standard fonts, each read and written through a native call. Getters treat
 * a false result as ambiguous and consult the last error code to tell a real false from a failure.
 * Setters treat a false result only as failure.
 */
package com.obbetra.optimization;

import com.obbetra.internal.NativeObject;

public class FontOptions extends NativeObject
{
    protected FontOptions(final long h)
    {
        super(h);
    }
    
    /**
     * Wraps an already existing native handle h; no new native object is created here.
     */
    public static FontOptions createDynamicObject(long h)
    {
        return new FontOptions(h);
    }
    
    /**
     * Whether to allow the optimizer to merge fonts for better compression.
     */
    public boolean getMerge()
    {
        boolean r = getMergeNative(getHandle());
        
        // false is both a valid setting and the native failure signal, so the error code decides:
        // 0 means false is the real value and it is returned, and any other code goes to
        // throwLastRuntimeException.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getMergeNative(long thisHandle);
    
    /**
     * Whether to allow the optimizer to merge fonts for better compression.
     */
    public void setMerge(boolean value)
    {
        // Here a false result only means failure, and error code 0 leaves no stored error to
        // report, so a generic RuntimeException is thrown instead.
        if (!setMergeNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setMergeNative(long thisHandle, boolean value);
    
    /**
     * Whether to remove the 14 standard fonts.
     */
    public boolean getRemoveStandardFonts()
    {
        boolean r = getRemoveStandardFontsNative(getHandle());
        
        // Same false-versus-failure check as getMerge: only a false result looks at the error
        // code.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveStandardFontsNative(long thisHandle);
    
    /**
     * Whether to remove the 14 standard fonts.
     */
    public void setRemoveStandardFonts(boolean value)
    {
        // Failure mapping matches setMerge: code 0 gives a generic RuntimeException, and any other
        // code defers to throwLastRuntimeException.
        if (!setRemoveStandardFontsNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveStandardFontsNative(long thisHandle, boolean value);
}
