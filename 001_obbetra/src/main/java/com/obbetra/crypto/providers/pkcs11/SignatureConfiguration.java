package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.CorruptException;
import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.SignatureFormat;
import com.obbetra.crypto.SignaturePaddingType;
import com.obbetra.crypto.ValidationInformation;

/**
 * Signature configuration.
 * <p>
 * The signature configuration can be created using [[Session.createSignature]]. This handle is the access point to configure and create the
 * signature.
 *
 */
public class SignatureConfiguration extends com.obbetra.sign.SignatureConfiguration
{
    protected SignatureConfiguration(long handle)
    {
        super(handle);
    }
    
    /**
     * Wraps the handle as given, with no check for zero.
     */
    public static SignatureConfiguration createDynamicObject(long handle)
    {
        return new SignatureConfiguration(handle);
    }
    
    /**
     * Add a certificate to the certificate store for the signature.
     * 
     * @param certificate
     *            A [[com.obbetra.sys.Stream]] containing the certificate, must not be {@code null}.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  CorruptException
     *             A corrupt document error occurred.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void addCertificate(com.obbetra.sys.Stream certificate) throws CorruptException
    {
        // Null is caught before the native call and reported as IllegalArgumentException with a
        // NullPointerException cause.
        if (certificate == null)
            throw new IllegalArgumentException("Argument 'certificate' must not be null.", new NullPointerException("'certificate'"));
    
        if (!addCertificateNative(getHandle(), certificate))
        {
            // Code 16 maps to CorruptException. Code 0 with a false return gives a generic
            // exception, and other codes go through throwLastRuntimeException.
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 16:
                    throw new CorruptException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean addCertificateNative(long handle, com.obbetra.sys.Stream certificate);
    
    
    /**
     * Get the hash algorithm that is used by the signature.
     * 
     * @return The algorithm to create the hash.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public HashAlgorithm getHashAlgorithm()
    {
    
        int returnValue = getHashAlgorithmNative(getHandle());
        // A return of 0 is ambiguous. With error code 0 it is taken as a real value and passed to
        // HashAlgorithm.fromValue.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return HashAlgorithm.fromValue(returnValue);
    }
    
    private native int getHashAlgorithmNative(long handle);
    
    
    /**
     * Set the hash algorithm that should be used by the signature.
     * 
     * @param hashAlgorithm
     *            Algorithm to create the hash, must not be {@code null}.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setHashAlgorithm(HashAlgorithm hashAlgorithm)
    {
        if (hashAlgorithm == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
    
        // The enum is passed to the native side as its integer value from getValue. Code 3 means
        // the native side rejected that value.
        if (!setHashAlgorithmNative(getHandle(), hashAlgorithm.getValue()))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setHashAlgorithmNative(long handle, int hashAlgorithm);
    
    
    /**
     * Get the type of signature padding.
     * 
     * @return Padding type.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public SignaturePaddingType getSignaturePaddingType()
    {
    
        int returnValue = getSignaturePaddingTypeNative(getHandle());
        // As with the hash algorithm, 0 with error code 0 is treated as a real value and passed to
        // SignaturePaddingType.fromValue.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return SignaturePaddingType.fromValue(returnValue);
    }
    
    private native int getSignaturePaddingTypeNative(long handle);
    
    
    /**
     * Set the type of signature padding.
     * 
     * @param padding
     *            Padding type, must not be {@code null}.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setSignaturePaddingType(SignaturePaddingType padding)
    {
        if (padding == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
    
        // The padding type is passed as its integer value. Code 3 maps to IllegalArgumentException
        // when the native side refuses it.
        if (!setSignaturePaddingTypeNative(getHandle(), padding.getValue()))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setSignaturePaddingTypeNative(long handle, int padding);
    
    
    /**
     * Get the signature format.
     * 
     * @return Signature format.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public SignatureFormat getSignatureFormat()
    {
    
        int returnValue = getSignatureFormatNative(getHandle());
        // 0 with error code 0 is a real value and goes to SignatureFormat.fromValue. Only a
        // nonzero error code raises an exception.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return SignatureFormat.fromValue(returnValue);
    }
    
    private native int getSignatureFormatNative(long handle);
    
    
    /**
     * Set the signature format.
     * 
     * @param signatureFormat
     *            Signature format, must not be {@code null}.
     * 
     * @exception  IllegalArgumentException
     *             The argument is {@code null}.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setSignatureFormat(SignatureFormat signatureFormat)
    {
        if (signatureFormat == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
    
        // Only code 0 is handled by name. Code 3 goes through throwLastRuntimeException, unlike in
        // setHashAlgorithm and setSignaturePaddingType.
        if (!setSignatureFormatNative(getHandle(), signatureFormat.getValue()))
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
    
    private native boolean setSignatureFormatNative(long handle, int signatureFormat);
    
    
    /**
     * Get the usage state of timestamps.
     * 
     * @return `true` if a timestamp should be added to the signature, otherwise `false`.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean getAddTimestamp()
    {
    
        boolean returnValue = getAddTimestampNative(getHandle());
        // false with error code 0 is a real value meaning no timestamp is added, not a failure.
        if (!returnValue)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return returnValue;
    }
    
    private native boolean getAddTimestampNative(long handle);
    
    
    /**
     * Set the usage state of timestamps.
     * 
     * @param addTimestamp
     *            `true` if a timestamp should be added to the signature, otherwise `false`.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setAddTimestamp(boolean addTimestamp)
    {
    
        // false here always means failure, so error code 0 raises a generic exception.
        if (!setAddTimestampNative(getHandle(), addTimestamp))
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
    
    private native boolean setAddTimestampNative(long handle, boolean addTimestamp);
    
    
    /**
     * Get the type of validation information to embed in the signature.
     * 
     * @return Type of validation information
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public ValidationInformation getValidationInformation()
    {
    
        int returnValue = getValidationInformationNative(getHandle());
        // 0 with error code 0 is a real value and goes to ValidationInformation.fromValue. Any
        // other code raises an exception.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return ValidationInformation.fromValue(returnValue);
    }
    
    private native int getValidationInformationNative(long handle);
    
    
    /**
     * Set the type of validation information to embed in the signature.
     * 
     * @param validationInformation
     *            Type of validation information, must not be {@code null}.
     * 
     * @exception  IllegalArgumentException
     *             The argument is {@code null}.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setValidationInformation(ValidationInformation validationInformation)
    {
        if (validationInformation == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
    
        // As in setSignatureFormat, code 3 has no case of its own and goes through
        // throwLastRuntimeException.
        if (!setValidationInformationNative(getHandle(), validationInformation.getValue()))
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
    
    private native boolean setValidationInformationNative(long handle, int validationInformation);
    
}
