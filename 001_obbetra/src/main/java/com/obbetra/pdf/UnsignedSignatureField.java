/*
 * Wraps a native handle as an unsigned signature field; SignatureField.createDynamicObject builds
 * it for native type code 1.
 */
package com.obbetra.pdf;

/**
 * Represents an unsigned signature field placeholder.
 * 
 */
public class UnsignedSignatureField extends SignatureField {

	protected UnsignedSignatureField(long handle) {
		super(handle);
	}

	public static UnsignedSignatureField createDynamicObject(long handle) {
		return new UnsignedSignatureField(handle);
	}

}
