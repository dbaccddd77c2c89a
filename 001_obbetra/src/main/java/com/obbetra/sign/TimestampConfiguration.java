package com.obbetra.sign;

import com.obbetra.internal.NativeObject;

/**
 * A configuration to add a timestamp to an existing signature (base class).
 */
public abstract class TimestampConfiguration extends NativeObject {

	/**
	 * Wraps an existing native handle. Instances come from createDynamicObject through the
	 * provider-specific subclasses.
	 */
	protected TimestampConfiguration(long handle) {
		super(handle);
	}

	/**
	 * <b>This API is used internally. Don't use it.</b>
	 * @param handle The native handle.
	 * @return A significant subclass.
	 */
	public static TimestampConfiguration createDynamicObject(long handle) {
		// The native type code selects the provider subclass, 1 to 4 as listed. Any other code
		// returns null, so callers must handle a null result.
		switch (getType(handle)) {
			case 1:
				return com.obbetra.crypto.providers.globalsigndss.TimestampConfiguration.createDynamicObject(handle);
			case 2:
				return com.obbetra.crypto.providers.swisscomsigsrv.TimestampConfiguration.createDynamicObject(handle);
			case 3:
				return com.obbetra.crypto.providers.pkcs11.TimestampConfiguration.createDynamicObject(handle);
			case 4:
				return com.obbetra.crypto.providers.builtin.TimestampConfiguration.createDynamicObject(handle);
			default:
				return null;
		}
	}

	/**
	 * Get the name of the signature to be timestamped.
	 *
	 * @return The name of the signature to be timestamped, or <code>null</code> if not specified.
	 */
	public String getFieldName() {
		String s = getFieldNameNative(getHandle());
		// A null result with error code 0 means no field name is set, and only then is null
		// returned. Code 2 becomes IllegalStateException.
		if (s == null) {
			switch (getLastErrorCode()) {
				case 0:
					break;
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return s;
	}

	/**
	 * Set the name of the signature to be timestamped.
	 *
	 * @param  fieldName The name of the signature to be timestamped, or <code>null</code> if not specified.
	 */
	public void setFieldName(String fieldName) {
		// A false result with error code 0 is treated as unexpected. A null fieldName is passed
		// through to native code.
		if (!setFieldNameNative(getHandle(), fieldName)) {
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
	}

	/** <b>This API is used internally. Don't use it.</b> */
	private static native int getType(long handle);
	/** <b>This API is used internally. Don't use it.</b> */
	private native String getFieldNameNative(long handle);
	/** <b>This API is used internally. Don't use it.</b> */
	private native boolean setFieldNameNative(long handle,String fieldName);
}
