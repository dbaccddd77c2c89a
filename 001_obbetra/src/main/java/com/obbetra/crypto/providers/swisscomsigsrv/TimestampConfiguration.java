package com.obbetra.crypto.providers.swisscomsigsrv;

import com.obbetra.crypto.HashAlgorithm;

/**
 * Cloud signature service specific time-stamp configuration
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
		// A zero result is a legitimate value unless a last error code is set, and then goes
		// through fromValue.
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
		// Any false return is a failure; code 3 signals a rejected value and becomes
		// IllegalArgumentException carrying the native message.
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
