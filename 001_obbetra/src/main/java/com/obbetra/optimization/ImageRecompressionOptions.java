/*
 * Wraps a native image-recompression settings object and exposes two settings: the algorithm
 * choice, carried as the integer of a CompressionAlgorithmSelection, and a double compression
 * quality. Each getter treats a sentinel return (0 for the enum, -1.0 for quality) as a possible
 * failure and checks the last error code. Each setter treats a false return as failure and maps
 * the error code to an exception.
 */
package com.obbetra.optimization;

import com.obbetra.internal.NativeObject;

public class ImageRecompressionOptions extends NativeObject
{
    protected ImageRecompressionOptions(final long h)
    {
        super(h);
    }
    
    public static ImageRecompressionOptions createDynamicObject(long h)
    {
        return new ImageRecompressionOptions(h);
    }
    
    /**
     * Configures how the algorithm for image compression is selected.
     */
    public CompressionAlgorithmSelection getAlgorithmSelection()
    {
        int r = getAlgorithmSelectionNative(getHandle());
        
        // 0 maps to no CompressionAlgorithmSelection constant, so it serves as the failure
        // sentinel. If the error code is 0, the value still reaches fromValue, which throws
        // IllegalArgumentException for 0.
        if (r == 0)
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
        
        return CompressionAlgorithmSelection.fromValue(r);
    }
    
    private native int getAlgorithmSelectionNative(long thisHandle);
    
    /**
     * Configures how the algorithm for image compression is selected.
     */
    public void setAlgorithmSelection(CompressionAlgorithmSelection value)
    {
        // Null is rejected before any native call, because value.getValue() supplies the integer
        // that is passed across.
        if (value == null)
        {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        if (!setAlgorithmSelectionNative(getHandle(), value.getValue()))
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
    
    private native boolean setAlgorithmSelectionNative(long thisHandle, int value);
    
    /**
     * The quality to use for compression of JPEG and JPEG2000 encoded images.
     */
    public double getCompressionQuality()
    {
        double r = getCompressionQualityNative(getHandle());
        
        // -1.0 is the failure sentinel but may also be a stored value. Error code 0 means it is
        // genuine, and it is returned as is.
        if (r == -1.0)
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
    
    private native double getCompressionQualityNative(long thisHandle);
    
    /**
     * The quality to use for compression of JPEG and JPEG2000 encoded images.
     */
    public void setCompressionQuality(double value)
    {
        if (!setCompressionQualityNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                // Error code 3 becomes an IllegalArgumentException carrying the native message, so
                // a quality the native side rejects surfaces as a bad argument.
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setCompressionQualityNative(long thisHandle, double value);
}
