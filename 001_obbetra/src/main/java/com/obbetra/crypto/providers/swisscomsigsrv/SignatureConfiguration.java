package com.obbetra.crypto.providers.swisscomsigsrv;

import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.crypto.SignatureFormat;

/**
 * Cloud signature service specific signature configuration
 */
public class SignatureConfiguration extends com.obbetra.sign.SignatureConfiguration {
	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 */
	protected SignatureConfiguration(long handle) {
		super(handle);
	}

	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 * @return The created dynamic wrapper
	 */
	public static SignatureConfiguration createDynamicObject(long handle) {
		return new SignatureConfiguration(handle);
	}

	private native int getHashAlgorithmNative(long handle);

	/**
	 * Get the hash algorithm to be used for signature creation.
	 * 
	 * @return The hash algorithm
	 */
	public HashAlgorithm getHashAlgorithm() {
		int result = getHashAlgorithmNative(getHandle());
		// Zero may be a valid algorithm value, so it counts as an error only when a last error
		// code is set.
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
	 * Set hash algorithm.
	 * 
	 * @param value The hash algorithm
	 */
	public void setHashAlgorithm(HashAlgorithm value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}
		// Code 3 means the value was rejected and becomes IllegalArgumentException with the native
		// message; a failure with code 0 still raises RuntimeException.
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

	private native int getSignatureFormatNative(long handle);

	/**
	 * Get the signature format.
	 * 
	 * @return The signature format
	 */
	public SignatureFormat getSignatureFormat() {
		int result = getSignatureFormatNative(getHandle());
		// Same rule as the hash algorithm: a zero format is passed to fromValue unless an error
		// code is set.
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return SignatureFormat.fromValue(result);
	}

	private native boolean setSignatureFormatNative(long handle, int value);

	/**
	 * Set signature format
	 * 
	 * @param value The signature format
	 */
	public void setSignatureFormat(SignatureFormat value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}
		// Error code 3 maps to IllegalArgumentException, as for the hash algorithm.
		if (!setSignatureFormatNative(getHandle(), value.getValue())) {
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

	private native boolean getAddTimestampNative(long handle);

	/**
	 * Check whether the time-stamp option has been set.
	 * 
	 * @return Whether the time-stamp option has been set.
	 */
	public boolean getAddTimestamp() {
		boolean result = getAddTimestampNative(getHandle());
		// False is both a valid answer and the failure signal, so the last error code decides: 0
		// means the option is simply not set.
		if (!result) {
			switch(getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private native boolean setAddTimestampNative(long handle, boolean value);

	/**
	 * Set whether the time-stamp option shall be set.
	 * 
	 * @param value Whether the time-stamp option shall be set.
	 */
	public void setAddTimestamp(boolean value) {
		// The boolean setters have no code 3 case, so no failure here becomes
		// IllegalArgumentException.
		if (!setAddTimestampNative(getHandle(), value)) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
	}

	private native boolean getEmbedValidationInformationNative(long handle);

	/**
	 * Check whether the validation information option has been set.
	 * 
	 * @return Whether the validation information option has been set.
	 */
	public boolean getEmbedValidationInformation() {
		boolean result = getEmbedValidationInformationNative(getHandle());
		// As with getAddTimestamp, false with error code 0 is returned as the option being off.
		if (!result) {
			switch(getLastErrorCode()) {
			case 0:
				break;
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private native boolean setEmbedValidationInformationNative(long handle, boolean value);

	/**
	 * Set whether the validation information option shall be set.
	 * 
	 * @param value Whether the validation information option shall be set.
	 */
	public void setEmbedValidationInformation(boolean value) {
		if (!setEmbedValidationInformationNative(getHandle(), value)) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
	}

}
