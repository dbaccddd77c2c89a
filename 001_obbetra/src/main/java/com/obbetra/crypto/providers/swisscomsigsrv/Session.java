package com.obbetra.crypto.providers.swisscomsigsrv;

import com.obbetra.HttpClientHandler;
import com.obbetra.HttpException;
import com.obbetra.PermissionException;
import com.obbetra.crypto.providers.Provider;

import java.net.URI;

/**
 * A session to be used to create signature objects.
 */
public class Session extends Provider {
	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 */
	protected Session(long handle) {
		super(handle);
	}

	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 * @return The created dynamic wrapper
	 */
	public static Session createDynamicObject(long handle) {
		return new Session(handle);
	}

	/**
	 * Create a session object to the given URL with the given HTTP handler.
	 * 
	 * @param uri The signature server URL
	 * @param httpClientHandler The HTTP handler
	 * @throws PermissionException If the provider may not be used.
	 * @throws HttpException If an HTTP error occurs
	 */
	public Session(URI uri, HttpClientHandler httpClientHandler)
			throws PermissionException, HttpException {
		// The argument checks and native creation sit in a static helper because a this(...) call
		// must be the first statement of a constructor.
		this(newHelper(uri, httpClientHandler));
	}

	private static long newHelper(URI uri, HttpClientHandler httpClientHandler)
			throws PermissionException, HttpException {
		if (uri == null) {
			throw new IllegalArgumentException("Argument 'url' must not be null.", new NullPointerException("'url'"));
		}
		if (httpClientHandler == null) {
			throw new IllegalArgumentException("Argument 'httpClientHandler' must not be null.", new NullPointerException("'httpClientHandler'"));
		}
		// The handler goes in twice, as its native handle and as the Java object in the callback
		// argument.
		long result = newNative(uri.toString(), getHandle(httpClientHandler), httpClientHandler);
		// A zero handle always means failure: code 23 becomes PermissionException, 24
		// HttpException, and 0, a failure without error details, a plain RuntimeException.
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			case 23:
				throw new PermissionException(getLastErrorMessage());
			case 24:
				throw new HttpException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private static native long newNative(String url, long hHttpClientHandler, HttpClientHandler httpClientHandler);

	private native long createSignatureForStaticIdentityNative(long handle, String identity, String name);

	/**
	 * Create a signature configuration for a static identity.
	 * 
	 * @param identity The identity to be used
	 * @param name The name
	 * @return The signature configuration object
	 */
	public SignatureConfiguration createSignatureForStaticIdentity(String identity, String name) {
		if (identity == null) {
			throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));
		}
		if (name == null) {
			throw new IllegalArgumentException("Argument 'name' must not be null.", new NullPointerException("'name'"));
		}
		// Zero is never accepted as a configuration handle, so it is an error even when no error
		// code is set; any other value gets a new wrapper.
		long result = createSignatureForStaticIdentityNative(getHandle(), identity, name);
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return SignatureConfiguration.createDynamicObject(result);
	}

	private native long createSignatureForOnDemandIdentityNative(long handle, String identity, String distinguishedName, long stepUpHandle, StepUp stepUp);

	/**
	 * Create a signature configuration for an on-demand identity.
	 * 
	 * @param identity The identity to be used
	 * @param distinguishedName The distinguished name
	 * @param stepUp {@link StepUp} object that controls the Step-Up authentication.
	 * @return The signature configuration object
	 */
	public SignatureConfiguration createSignatureForOnDemandIdentity(String identity, String distinguishedName, StepUp stepUp) {
		if (identity == null) {
			throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));
		}
		if (distinguishedName == null) {
			throw new IllegalArgumentException("Argument 'distinguishedName' must not be null.", new NullPointerException("'distinguishedName'"));
		}
		// Only identity and distinguishedName are checked for null; stepUp goes to native code
		// both as its handle and as the object itself.
		long result = createSignatureForOnDemandIdentityNative(getHandle(), identity, distinguishedName, getHandle(stepUp), stepUp);
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return SignatureConfiguration.createDynamicObject(result);
	}

	private native long createTimestampNative(long handle, String identity);

	/**
	 * Create a time-stamp configuration for the given identity.
	 * 
	 * @param identity The identity to be used
	 * @return The time-stamp configuration object
	 */
	public TimestampConfiguration createTimestamp(String identity) {
		if (identity == null) {
			throw new IllegalArgumentException("Argument 'identity' must not be null.", new NullPointerException("'identity'"));
		}
		// As for the signature configurations, a zero handle is always an error and a nonzero one
		// is wrapped in a new TimestampConfiguration.
		long result = createTimestampNative(getHandle(), identity);
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return TimestampConfiguration.createDynamicObject(result);
	}

}
