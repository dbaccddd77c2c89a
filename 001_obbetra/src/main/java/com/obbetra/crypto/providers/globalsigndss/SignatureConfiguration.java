package com.obbetra.crypto.providers.globalsigndss;

import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.SignatureFormat;
import com.obbetra.crypto.SignaturePaddingType;
import com.obbetra.crypto.ValidationInformation;

/** 
 *Configures the signatures that use the GlobalSign DSS cloud service.
 *
 */
public class SignatureConfiguration extends com.obbetra.sign.SignatureConfiguration {
    /**
     *Creates a SignatureConfiguration object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     */
    protected SignatureConfiguration(long spHandle) {
        super(spHandle);
    }
    
    /**
     *Creates a SignatureConfiguration object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     *@return A SignatureConfiguration object.
     *
     */
    public static SignatureConfiguration createDynamicObject(long spHandle) {
        // Wraps the handle as given, without checking it.
        return new SignatureConfiguration(spHandle);
    }
    
    /**
     *The hash algorithm used for the creation of the signature.
     *
     */
    public HashAlgorithm getHashAlgorithm()
    {
        // call native method
        
        int enumValue = getHashAlgorithmNative(getHandle());
        // This class declares no setter for the hash algorithm, so it is read only here. A zero
        // result needs the error-code check below.
        if(enumValue != 0) {
            return HashAlgorithm.fromValue(enumValue);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        // No error was recorded, so 0 is a real value and falls through to fromValue(0).
        case 0: 
            break;
        
        default:
            throwLastRuntimeException();
        }
        
        return HashAlgorithm.fromValue(enumValue);
    }
    
    
    /**
     *The signature padding used for the creation of the signature.
     *
     */
    public SignaturePaddingType getSignaturePaddingType()
    {
        // call native method
        
        int enumValue = getSignaturePaddingTypeNative(getHandle());
        // The padding type is also read only in this class. 0 with error code 0 is returned as
        // fromValue(0).
        if(enumValue != 0) {
            return SignaturePaddingType.fromValue(enumValue);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            break;
        
        default:
            throwLastRuntimeException();
        }
        
        return SignaturePaddingType.fromValue(enumValue);
    }
    
    
    /**
     *The format used to create the signature.
     *
     */
    public SignatureFormat getSignatureFormat()
    {
        // call native method
        
        int enumValue = getSignatureFormatNative(getHandle());
        // 0 is both the failure signal and a possible enum value, so the error code decides.
        if(enumValue != 0) {
            return SignatureFormat.fromValue(enumValue);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            break;
        
        default:
            throwLastRuntimeException();
        }
        
        return SignatureFormat.fromValue(enumValue);
    }
    
    public void setSignatureFormat(final SignatureFormat value)
    {
        // check params
        if(value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        // call native method
        
        if(!setSignatureFormatNative(getHandle(), value.getValue())) 
        {
            // handle errors
            switch(getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
        
            default:
                throwLastRuntimeException();
            }
        }
    }
    
    
    /**
     *Whether to add a timestamp to the signature.
     *
     */
    public boolean getAddTimestamp()
    {
        // call native method
        
        boolean retVal = getAddTimestampNative(getHandle());
        // false is both a valid answer and the failure signal, so only a false result needs the
        // error check.
        if(retVal) {
            return retVal;
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        // No error was recorded, so false is the stored setting.
        case 0: 
            return retVal;
        
        default:
            throwLastRuntimeException();
        }
        
        return retVal;
    }
    
    public void setAddTimestamp(final boolean value)
    {
        // call native method
        
        if(!setAddTimestampNative(getHandle(), value)) 
        {
            // handle errors
            switch(getLastErrorCode()) {
            // A false return from a setter always means failure, unlike the getter.
            case 0:
                throw new RuntimeException("An unexpected error occurred");
        
            default:
                throwLastRuntimeException();
            }
        }
    }
    
    
    /**
     *Which validation information to include in the signature.
     *
     */
    public ValidationInformation getValidationInformation()
    {
        // call native method
        
        int enumValue = getValidationInformationNative(getHandle());
        if(enumValue != 0) {
            return ValidationInformation.fromValue(enumValue);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            break;
        
        default:
            throwLastRuntimeException();
        }
        
        return ValidationInformation.fromValue(enumValue);
    }
    
    public void setValidationInformation(final ValidationInformation value)
    {
        // check params
        if(value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        // call native method
        
        if(!setValidationInformationNative(getHandle(), value.getValue())) 
        {
            // handle errors
            switch(getLastErrorCode()) {
            case 0:
                throw new RuntimeException("An unexpected error occurred");
        
            default:
                throwLastRuntimeException();
            }
        }
    }
    
    
    
    /**
     * Only getters are declared for the hash algorithm and padding type.
     */
    private native int getHashAlgorithmNative(long handle);
    private native int getSignaturePaddingTypeNative(long handle);
    private native int getSignatureFormatNative(long handle);
    private native boolean setSignatureFormatNative(long handle, int value);
    private native boolean getAddTimestampNative(long handle);
    private native boolean setAddTimestampNative(long handle, boolean value);
    private native int getValidationInformationNative(long handle);
    private native boolean setValidationInformationNative(long handle, int value);
}
