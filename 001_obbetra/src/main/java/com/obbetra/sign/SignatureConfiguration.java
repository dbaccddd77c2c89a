package com.obbetra.sign;

import com.obbetra.internal.NativeObject;

/**
 * A configuration to create a signature (base class). Each crypto provider creates its own
 * subclass.
 */
public abstract class SignatureConfiguration extends NativeObject {

	/**
	 * Wraps an existing native handle. Instances come from createDynamicObject through the
	 * provider-specific subclasses.
	 */
	protected SignatureConfiguration(long handle) {
		super(handle);
	}

	/**
	 * <b>This API is used internally. Don't use it.</b>
	 * @param handle The native handle.
	 * @return A significant subclass.
	 */
	public static SignatureConfiguration createDynamicObject(long handle) {
		// The native type code selects the provider subclass, 1 to 4 as listed. Any other code
		// returns null, so callers must handle a null result.
		switch (getType(handle)) {
			case 1:
				return com.obbetra.crypto.providers.globalsigndss.SignatureConfiguration.createDynamicObject(handle);
			case 2:
				return com.obbetra.crypto.providers.swisscomsigsrv.SignatureConfiguration.createDynamicObject(handle);
			case 3:
				return com.obbetra.crypto.providers.pkcs11.SignatureConfiguration.createDynamicObject(handle);
			case 4:
				return com.obbetra.crypto.providers.builtin.SignatureConfiguration.createDynamicObject(handle);
			default:
				return null;
		}
	}

	/** <b>This API is used internally. Don't use it.</b> */
	private static native int getType(long handle);
}
