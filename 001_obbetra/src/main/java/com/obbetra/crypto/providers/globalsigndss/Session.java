package com.obbetra.crypto.providers.globalsigndss;

import com.obbetra.HttpClientHandler;
import com.obbetra.HttpException;
import com.obbetra.PermissionException;
import com.obbetra.RetryException;
import com.obbetra.crypto.providers.Provider;

import java.net.URI;

/** 
 *This class enables signing using the GlobalSign DSS service.
 *
 */
public class Session extends Provider {
    /**
     *Creates a Session object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     */
    protected Session(long spHandle) {
        super(spHandle);
    }
    
    /**
     *Creates a Session object with the specified handle.
     *
     *@param spHandle The handle of the native object.
     *
     *@return A Session object.
     *
     */
    public static Session createDynamicObject(long spHandle) {
        // Wraps the handle as given, without checking it.
        return new Session(spHandle);
    }
    
    /**
     *Initializes a new GlobalSign DSS service.
     *
     *@param url The absolute URI to create a DSS session at the service.
     *@param apiKey The GlobalSign DSS client API key.
     *@param apiSecret The GlobalSign DSS client API secret. 
     *@param httpClientHandler The HttpClientHandler which is used for all service calls.
     *
     *@exception PermissionException The service request was rejected because the client is not allowed to access the service (e.g. invalid API key or IP address).
     *@exception HttpException The HTTP response from the service was invalid.
     *@exception RetryException The service request failed temporarily due to an unresponsive service. Explicitly retrying the operation might cause a successful call.
     */
    public Session(final URI url, final String apiKey, final String apiSecret, final HttpClientHandler httpClientHandler) throws PermissionException, HttpException, RetryException {
        // newHelper checks the arguments and creates the native session before the superclass
        // constructor runs, so any exception means no Session object is built.
        this(newHelper(url, apiKey, apiSecret, httpClientHandler));
    }
    
    /**
     * All four arguments are required. Errors 23, 24 and 25 become PermissionException,
     * HttpException and RetryException, and 0 means no cause was recorded.
     */
    private static long newHelper(URI url, String apiKey, String apiSecret, HttpClientHandler httpClientHandler) throws PermissionException, HttpException, RetryException {
        // check params
        if(url == null) {
            throw new IllegalArgumentException("Argument 'url' must not be null.", new NullPointerException("'url'"));
        }
        if(apiKey == null) {
            throw new IllegalArgumentException("Argument 'api_key' must not be null.", new NullPointerException("'api_key'"));
        }
        if(apiSecret == null) {
            throw new IllegalArgumentException("Argument 'api_secret' must not be null.", new NullPointerException("'api_secret'"));
        }
        // httpClientHandler must be checked before its handle is read for the native call.
        if(httpClientHandler == null) {
            throw new IllegalArgumentException("Argument 'httpClientHandler' must not be null.", new NullPointerException("'httpClientHandler'"));
        }
        
        // init main handle
        long newHandle = newNative(url.toString(), apiKey, apiSecret, getHandle(httpClientHandler), httpClientHandler);
        // The native call receives both the handler's native handle and the Java object itself.
        // url is sent as its toString form, with no absolute-URI check in Java.
        if(newHandle != 0) {
            return newHandle;
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        case 23:
            throw new PermissionException(getLastErrorMessage());
        
        case 24:
            throw new HttpException(getLastErrorMessage());
        
        // RetryException marks a temporary failure, so repeating the same call may succeed.
        case 25:
            throw new RetryException(getLastErrorMessage());
        
        default:
            throwLastRuntimeException();
        }
        
        // Reached only if throwLastRuntimeException returns, in which case the handle is 0.
        return newHandle;
    }

/**
     *Creates a signature configuration using the static identity configured at this account.
     *
     *
     *@return The signature configuration for the identity.
     *
     *@exception PermissionException The service request was rejected because the client is not allowed to access the service (e.g. invalid API key or IP address).
     *@exception HttpException The HTTP response from the service was invalid.
     *@exception RetryException The service request failed temporarily due to an unresponsive service. Explicitly retrying the operation might cause a successful call.
     */
    public SignatureConfiguration createSignatureForStaticIdentity() throws PermissionException, HttpException, RetryException
    {
        // call native method
        
        long hObject = createSignatureForStaticIdentityNative(getHandle());
        if(hObject != 0) {
            return SignatureConfiguration.createDynamicObject(hObject);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        // Same mapping as the constructor: 23 permission, 24 HTTP, 25 retry.
        case 23:
            throw new PermissionException(getLastErrorMessage());
        
        case 24:
            throw new HttpException(getLastErrorMessage());
        
        case 25:
            throw new RetryException(getLastErrorMessage());
        
        default:
            throwLastRuntimeException();
        }
        
        // Reached only if throwLastRuntimeException returns, and then it wraps a zero handle.
        return SignatureConfiguration.createDynamicObject(hObject);
    }

/**
     *Creates a signature configuration using a dynamic identity configured at this account.
     *
     *
     *@param identity The dynamic identity.
     *
     *@return The signature configuration for the identity.
     *
     *@exception PermissionException The service request was rejected because the client is not allowed to access the service (e.g. invalid API key or IP address).
     *@exception HttpException The HTTP response from the service was invalid.
     *@exception RetryException The service request failed temporarily due to an unresponsive service. Explicitly retrying the operation might cause a successful call.
     */
    public SignatureConfiguration createSignatureForDynamicIdentity(final String identity) throws PermissionException, HttpException, RetryException
    {
        // check params
        if(identity == null) {
            // Only null is rejected. An empty identity string goes on to the native call.
            throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));
        }
        
        // call native method
        
        long hObject = createSignatureForDynamicIdentityNative(getHandle(), identity);
        if(hObject != 0) {
            return SignatureConfiguration.createDynamicObject(hObject);
        }
        
        // handle errors
        
        switch(getLastErrorCode()) {
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        case 23:
            throw new PermissionException(getLastErrorMessage());
        
        case 24:
            throw new HttpException(getLastErrorMessage());
        
        case 25:
            throw new RetryException(getLastErrorMessage());
        
        default:
            throwLastRuntimeException();
        }
        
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
        // No service error codes are mapped here, so any recorded error goes through
        // throwLastRuntimeException.
        case 0: 
            throw new RuntimeException("An unexpected error occurred");
        
        default:
            throwLastRuntimeException();
        }
        
        return TimestampConfiguration.createDynamicObject(hObject);
    }
    
    
    /**
     * Static because it runs before a Session handle exists.
     */
    private static native long newNative(String url, String apiKey, String apiSecret, long hHttpClientHandler, HttpClientHandler httpClientHandler);
    private native long createSignatureForStaticIdentityNative(long handle);
    private native long createSignatureForDynamicIdentityNative(long handle, String identity);
    private native long createTimestampNative(long handle);
}
