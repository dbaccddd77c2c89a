package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.SignedSignatureField;

/**
 * Contains the result of a signature validation.
 */
public class ValidationResult extends NativeObject {
	protected ValidationResult(long handle) {
		super(handle);
	}

	public static ValidationResult createDynamicObject(long handle) {
		return new ValidationResult(handle);
	}

	/**
	 * The signature field; contains the signature value and the parameters.
	 */
	public SignedSignatureField getSignatureField() {
		long retValue = this.getSignatureFieldNative(this.getHandle());
		// Unlike the optional getters, a zero handle is never returned here. Even error code 0
		// throws, so the result is never null.
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignedSignatureField.createDynamicObject(retValue);
	}

	private native long getSignatureFieldNative(long handle);

	/**
	 * The content of the signature; includes the document time-stamp and the associated document revision state if the
	 * signature is a document time-stamp.
	 */
	public SignatureContent getSignatureContent() {
		long retValue = this.getSignatureContentNative(this.getHandle());
		// The same rule applies: a zero handle always throws, so every result has content.
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return SignatureContent.createDynamicObject(retValue);
	}

	private native long getSignatureContentNative(long handle);
}
