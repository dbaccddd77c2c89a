package com.obbetra.crypto.providers.builtin;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.sys.Stream;

import java.net.URI;

/** 
 *This class enables signing using the built-in crypto provider.
 *
 */
public class Provider extends com.obbetra.crypto.providers.Provider {
    /**
     *Creates a Provider object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     */
    protected Provider(long spHandle) {
        super(spHandle);
    }
    
    /**
     *Creates a Provider object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     *@return A Provider object.
     *
     */
    public static Provider createDynamicObject(long spHandle) {
        // Wraps the handle as given, without checking it. The create methods below call this once
        // they see a nonzero handle.
        return new Provider(spHandle);
    }
    
    /**
     *Creates a new BuiltIn crypto provider. 
     *
     *
     */
    public Provider() {
        // newHelper runs before the superclass constructor, so a failure reported by the native
        // layer surfaces as an exception before the object is built.
        this(newHelper());
    }
    
    /**
     * Allocates the native provider. A zero handle means failure. Error code 0 then means no cause
     * was recorded, and that is reported as a plain RuntimeException.
     */
    private static long newHelper() {
        // init main handle
        long newHandle = newNative();
        if(newHandle != 0) {
            return newHandle;
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        default:
            throwLastRuntimeException();
        }
        
        // Reached only if throwLastRuntimeException returns, in which case the handle is 0.
        return newHandle;
    }

    /**
     *Creates a signature from the values of a stream.
     *
     *@param stream The stream containing the certificate.
     *@param password The password for the certificate data.
     *
     *@exception CorruptException Unable to read the stream.
     *@exception PasswordException The wrong password was provided.
     */
    public SignatureConfiguration createSignatureFromCertificate(final Stream stream, final String password) throws CorruptException, PasswordException 
    {
        // check params
        if(stream == null) {
            // Only the stream is checked. The password goes to the native call as given, null
            // included.
            throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
        }
        
        // call native method
        
        long hObject = createSignatureFromCertificateNative(getHandle(), stream, password);
        if(hObject != 0) {
            return SignatureConfiguration.createDynamicObject(hObject);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        // Error codes map to the declared exceptions: 3 to IllegalArgumentException, 16 to
        // CorruptException and 17 to PasswordException. Code 0 means the call failed without a
        // recorded cause.
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        case 3: 
            throw new IllegalArgumentException(getLastErrorMessage());
        
        case 16:
            throw new CorruptException(getLastErrorMessage());
        
        case 17: 
            throw new PasswordException(getLastErrorMessage());
        
        default:
            throwLastRuntimeException();
        }
        
        // Reached only if throwLastRuntimeException returns, and then it wraps a zero handle.
        return SignatureConfiguration.createDynamicObject(hObject);
    }
    
    
    /**
     *Creates an empty timestamp configuration.
     *
     */
    public TimestampConfiguration createTimestamp()
    {
        // call native method
        
        long hObject = createTimestampNative(getHandle());
        if(hObject != 0) {
            return TimestampConfiguration.createDynamicObject(hObject);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        default:
            throwLastRuntimeException();
        }
        
        return TimestampConfiguration.createDynamicObject(hObject);
    }

/**
     *Creates a prepared signature for signing a document externally.
     *
     *
     *@param size Size of the reserved signature space.
     *@param format The signature format.
     *@param name The name of the signature.
     *
     *@return The signature configuration for the external signing.
     */
    public com.obbetra.sign.SignatureConfiguration createPreparedSignature(final int size, final String format, final String name)
    {
        // check params
        if(format == null) {
            // size is passed through unchecked, so zero or negative values are left for the native
            // layer to judge.
            throw new IllegalArgumentException("Argument 'format' must not be null.", new NullPointerException("'format'"));
        }
        if(name == null) {
            throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
        }
        
        // call native method
        
        long hObject = createPreparedSignatureNative(getHandle(), size, format, name);
        if(hObject != 0) {
            return com.obbetra.sign.SignatureConfiguration.createDynamicObject(hObject);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        default:
            throwLastRuntimeException();
        }
        
        // Reached only if throwLastRuntimeException returns, and then it wraps a zero handle.
        return com.obbetra.sign.SignatureConfiguration.createDynamicObject(hObject);
    }

/**
     *Creates a signature configuration for use with an externally created signature.
     *
     *
     *@param signatureData The buffer containing the raw signature data as created by the signing application.
     *
     *@return The signature configuration for the external signature.
     */
    public com.obbetra.sign.SignatureConfiguration readExternalSignature(final byte... signatureData)
    {
        // check params
        if(signatureData == null) {
            // An empty array, as from calling with no arguments, is not null and goes on to the
            // native call.
            throw new IllegalArgumentException("Argument 'signature' must not be null.", new NullPointerException("'signature'"));
        }
        
        // call native method
        
        long hObject = readExternalSignatureNative(getHandle(), signatureData);
        if(hObject != 0) {
            return com.obbetra.sign.SignatureConfiguration.createDynamicObject(hObject);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        default:
            throwLastRuntimeException();
        }
        
        return com.obbetra.sign.SignatureConfiguration.createDynamicObject(hObject);
    }
    
    /**
     *The URI used to create signature timestamps.
     *
     */
    public URI getTimestampUrl()
    {
        // call native method
        
        String str = getTimestampUrlNative(getHandle());
        // A null result with error code 0 means no URL is set, so the getter returns null rather
        // than throwing.
        if(str != null) {
            // URI.create throws IllegalArgumentException if the native string is not a valid URI.
            return URI.create(str);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            return null;
        
        default:
            throwLastRuntimeException();
        }
        
        return null;
    }
    
    public void setTimestampUrl(final URI value)
    {
        // A null value is passed on as null. Any other URI is sent in its toString form.
        if(!setTimestampUrlNative(getHandle(), value != null ? value.toString() : null)) 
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
     * The Java side treats 0, null or false from these calls as failure and then reads the
     * recorded cause through getLastErrorCode.
     */
    private static native long newNative();
    private native long createSignatureFromCertificateNative(long handle, Stream stream, String password);
    private native long createTimestampNative(long handle);
    private native long createPreparedSignatureNative(long handle, int size, String format, String name);
    private native long readExternalSignatureNative(long handle, byte[] signature);
    private native String getTimestampUrlNative(long handle);
    private native boolean setTimestampUrlNative(long handle, String value);
}
