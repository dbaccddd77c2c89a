package com.obbetra.signaturevalidation;

/**
 * Used for time-stamps and signatures of unsupported formats.
 */
public class UnsupportedSignatureContent extends SignatureContent {
	protected UnsupportedSignatureContent(long handle) {
		super(handle);
	}

	/**
	 * Wraps a native handle and adds no accessors beyond those of SignatureContent.
	 */
	public static UnsupportedSignatureContent createDynamicObject(long handle) {
		return new UnsupportedSignatureContent(handle);
	}

}
