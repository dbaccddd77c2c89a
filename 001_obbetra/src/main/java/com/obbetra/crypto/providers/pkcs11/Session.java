package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.NotFoundException;

/**
 * A PKCS#11 session.
 * <p>
 * A session can be acquired using [[Device.createSession]]. To get access to the signature mechanism, the signature key must be accessed
 * using [[login]]. The signature can be created using the signature key.
 *
 */
public class Session extends com.obbetra.crypto.providers.Provider
{
    protected Session(long handle)
    {
        super(handle);
    }
    
    /**
     * Wraps the handle as given, with no check for zero.
     */
    public static Session createDynamicObject(long handle)
    {
        return new Session(handle);
    }
    
    /**
     * Access a session.
     * <p>
     * If `password` is set, it is used to access the private key.
     * 
     * @param password
     *            personal identification number.
     * 
     * @exception  UnsupportedOperationException
     *             Dynamic object is destroyed or finalized.
     * @exception  PasswordException
     *             A password error occurred.
     * @exception  PermissionException
     *             A permission error occurred.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void login(String password) throws com.obbetra.PasswordException, com.obbetra.PermissionException
    {
    
        // The password is passed to the native call without a null check. Codes map as follows: 1
        // to UnsupportedOperationException, 17 to PasswordException and 23 to PermissionException.
        if (!loginNative(getHandle(), password))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 1:
                    throw new UnsupportedOperationException(getLastErrorMessage());
                
                case 17:
                    throw new com.obbetra.PasswordException(getLastErrorMessage());
                
                case 23:
                    throw new com.obbetra.PermissionException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean loginNative(long handle, String password);
    
    
    /**
     * Create a signature configuration.
     * 
     * @param certificate
     *            Certificate, must not be {@code null}.
     * 
     * @return New Signature configuration.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public SignatureConfiguration createSignature(com.obbetra.crypto.providers.Certificate certificate)
    {
        // Null is caught before the native call. The certificate's handle and the certificate
        // object are both passed on.
        if (certificate == null)
            throw new IllegalArgumentException("Argument 'certificate' must not be null.", new NullPointerException("'certificate'"));
    
        long returnValue = createSignatureNative(getHandle(), getHandle(certificate), certificate);
        if (returnValue == 0)
        {
            // Code 3 means the native side rejected the certificate as an argument. A zero handle
            // with code 0 gives a generic exception.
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
        
        return SignatureConfiguration.createDynamicObject(returnValue);
    }
    
    private native long createSignatureNative(long handle, long certificateHandle, com.obbetra.crypto.providers.Certificate certificate);
    
    
    /**
     * Create a signature configuration with a certificate referenced by name.
     * 
     * @param name
     *            Name of a certificate in the [[Provider]], must not be {@code null}.
     * 
     * @return New Signature configuration.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  NotFoundException
     *             A not found error occurred.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public SignatureConfiguration createSignatureFromName(String name) throws NotFoundException
    {
        if (name == null)
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
    
        long returnValue = createSignatureFromNameNative(getHandle(), name);
        if (returnValue == 0)
        {
            // A zero handle is always a failure. Code 3 maps to IllegalArgumentException and 5 to
            // NotFoundException, for example when no certificate has the given name.
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return SignatureConfiguration.createDynamicObject(returnValue);
    }
    
    private native long createSignatureFromNameNative(long handle, String name);
    
    
    /**
     * Create a signature configuration with a certificate referenced by key ID.
     * 
     * @param id
     *            Key ID in the [[Provider]], must not be {@code null}.
     * @param certificate
     *            Certificate to add to the signature configuration, must not be {@code null}.
     * 
     * @return New Signature configuration.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  NotFoundException
     *             A not found error occurred.
     * 
     */
    public SignatureConfiguration createSignatureFromKeyId(byte[] id, com.obbetra.sys.Stream certificate) throws NotFoundException
    {
        // id is checked before certificate, so when both are null the message names 'id'.
        if (id == null)
            throw new IllegalArgumentException("Argument 'id' must not be null.", new NullPointerException("'id'"));
        
        if (certificate == null)
            throw new IllegalArgumentException("Argument 'certificate' must not be null.", new NullPointerException("'certificate'"));
    
        long returnValue = createSignatureFromKeyIdNative(getHandle(), id, certificate);
        if (returnValue == 0)
        {
            // The same codes as createSignatureFromName apply: 3 is a bad argument and 5 is not
            // found.
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return SignatureConfiguration.createDynamicObject(returnValue);
    }
    
    private native long createSignatureFromKeyIdNative(long handle, byte[] id, com.obbetra.sys.Stream certificate);
    
    
    /**
     * Create a signature configuration with a certificate referenced by key label.
     * 
     * @param label
     *            Key label in the [[Provider]], must not be {@code null}.
     * @param certificate
     *            Certificate to add to the signature configuration, must not be {@code null}.
     * 
     * @return New Signature configuration.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  NotFoundException
     *             A not found error occurred.
     * 
     */
    public SignatureConfiguration createSignatureFromKeyLabel(String label, com.obbetra.sys.Stream certificate) throws NotFoundException
    {
        // label is checked before certificate, so when both are null the message names 'label'.
        if (label == null)
            throw new IllegalArgumentException("Argument 'label' must not be null.", new NullPointerException("'label'"));
        
        if (certificate == null)
            throw new IllegalArgumentException("Argument 'certificate' must not be null.", new NullPointerException("'certificate'"));
    
        long returnValue = createSignatureFromKeyLabelNative(getHandle(), label, certificate);
        if (returnValue == 0)
        {
            // The same codes as createSignatureFromKeyId apply: 3 is a bad argument and 5 is not
            // found.
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return SignatureConfiguration.createDynamicObject(returnValue);
    }
    
    private native long createSignatureFromKeyLabelNative(long handle, String label, com.obbetra.sys.Stream certificate);
    
    
    /**
     * Create a timestamp configuration.
     * 
     * @return New time stamp configuration.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public TimestampConfiguration createTimestamp()
    {
    
        long returnValue = createTimestampNative(getHandle());
        // This takes no certificate or key reference, so only a generic failure is possible. Zero
        // with code 0 still raises an exception.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return TimestampConfiguration.createDynamicObject(returnValue);
    }
    
    private native long createTimestampNative(long handle);
    
    
    /**
     * Get the timestamp service (TSA) URL.
     * 
     * @return Timestamp service (TSA) URL, or {@code null} if none is set.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public java.net.URI getTimestampUrl()
    {
    
        String returnValue = getTimestampUrlNative(getHandle());
        // Null with error code 0 means no URL is set. It is returned as null instead of being
        // passed to URI.create.
        if (returnValue == null)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
            
            return null;
        }
        
        // URI.create throws IllegalArgumentException if the native string is not a valid URI.
        return java.net.URI.create(returnValue);
    }
    
    private native String getTimestampUrlNative(long handle);
    
    
    /**
     * Set the timestamp service (TSA) URL.
     * 
     * @param timestampUrl
     *            Timestamp service (TSA) URL, may be {@code null}.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setTimestampUrl(java.net.URI timestampUrl)
    {
    
        // A null URI is passed as a null string. Any other URI is sent in its toString form.
        if (!setTimestampUrlNative(getHandle(), timestampUrl != null ? timestampUrl.toString() : null))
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
    
    private native boolean setTimestampUrlNative(long handle, String timestampUrl);
    
    
    /**
     * Get certificates.
     * 
     * @return List of certificates.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public com.obbetra.crypto.providers.CertificateList getCertificates()
    {
    
        long returnValue = getCertificatesNative(getHandle());
        // A zero handle is always a failure here, even when the error code is 0.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return com.obbetra.crypto.providers.CertificateList.createDynamicObject(returnValue);
    }
    
    private native long getCertificatesNative(long handle);
}
