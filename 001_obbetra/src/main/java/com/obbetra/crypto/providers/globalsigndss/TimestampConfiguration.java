package com.obbetra.crypto.providers.globalsigndss;

import com.obbetra.crypto.HashAlgorithm;

/** 
 *Configures a timestamp.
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
        // Read only here, since no setter is declared. 0 with error code 0 is a real value
        // returned as fromValue(0).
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
    
    
    
    private native int getHashAlgorithmNative(long handle);
}
