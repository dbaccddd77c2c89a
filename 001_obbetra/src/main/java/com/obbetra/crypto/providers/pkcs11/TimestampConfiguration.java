package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.crypto.HashAlgorithm;

/**
 * PKCS#11 specific time-stamp configuration
 */
public class TimestampConfiguration extends com.obbetra.sign.TimestampConfiguration {
	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 */
	protected TimestampConfiguration(long handle) {
		super(handle);
	}

	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 * @return The created dynamic wrapper
	 */
	public static TimestampConfiguration createDynamicObject(long handle) {
		return new TimestampConfiguration(handle);
	}

	private native int getHashAlgorithmNative(long handle);

	/**
	 * Get the hash algorithm
	 * 
	 * @return The hash algorithm
	 */
	public HashAlgorithm getHashAlgorithm() {
		int result = getHashAlgorithmNative(getHandle());
		// Zero can be a real algorithm value, so it counts as an error only when a last error code
		// is set; otherwise it goes to fromValue.
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return HashAlgorithm.fromValue(result);
	}

	private native boolean setHashAlgorithmNative(long handle, int value);

	/**
	 * Set hash algorithm
	 * 
	 * @param value The hash algorithm
	 */
	public void setHashAlgorithm(HashAlgorithm value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}
		// A false return is treated as failure; error code 3 means the value was rejected and
		// becomes IllegalArgumentException with the native message.
		if (!setHashAlgorithmNative(getHandle(), value.getValue())) {
			switch(getLastErrorCode()) {
			case 3:
				throw new IllegalArgumentException(getLastErrorMessage());
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
	}

}
