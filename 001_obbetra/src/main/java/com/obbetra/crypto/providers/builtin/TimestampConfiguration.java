package com.obbetra.crypto.providers.builtin;

import com.obbetra.crypto.HashAlgorithm;

/** 
 *Configures the timestamp that uses the built-in crypto provider.
 *
 */
public class TimestampConfiguration extends com.obbetra.sign.TimestampConfiguration {
    /**
     *Creates a TimestampConfiguration object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     */
    protected TimestampConfiguration(long spHandle) {
        super(spHandle);
    }
    
    /**
     *Creates a TimestampConfiguration object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     *@return A TimestampConfiguration object.
     *
     */
    public static TimestampConfiguration createDynamicObject(long spHandle) {
        // Wraps the handle as given, without checking it.
        return new TimestampConfiguration(spHandle);
    }
    
    /**
     *The hash algorithm used for the creation of the timestamp.
     *
     */
    public HashAlgorithm getHashAlgorithm()
    {
        // call native method
        
        int enumValue = getHashAlgorithmNative(getHandle());
        // 0 alone does not mean failure. With error code 0 it is returned as
        // HashAlgorithm.fromValue(0).
        if(enumValue != 0) {
            return HashAlgorithm.fromValue(enumValue);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            break;
        
        default:
            throwLastRuntimeException();
        }
        
        return HashAlgorithm.fromValue(enumValue);
    }
    
    public void setHashAlgorithm(final HashAlgorithm value)
    {
        // check params
        if(value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        // call native method
        
        if(!setHashAlgorithmNative(getHandle(), value.getValue())) 
        {
            // handle errors
            switch(getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
        
            case 3:
                // Code 3 means the native side rejected this algorithm.
                throw new IllegalArgumentException(getLastErrorMessage());
        
            default:
                throwLastRuntimeException();
            }
        }
    }
    
    
    
    private native int getHashAlgorithmNative(long handle);
    private native boolean setHashAlgorithmNative(long handle, int value);
}
