package com.obbetra.pdf;

import com.obbetra.CorruptException;

import java.time.OffsetDateTime;

/**
 * Represents a base class for signatures that have been added to the document, including (1) digital signatures and
 * (2) signature field placeholders for which a digital signature has been added for visual signing.
 * 
 */
public abstract class SignedSignatureField extends SignatureField {

	protected SignedSignatureField(long handle) {
		super(handle);
	}

	/**
	 * Type codes 2, 3 and 4 pick the subclass; any other code returns null.
	 */
	public static SignedSignatureField createDynamicObject(long handle) {
		switch (getType(handle)) {
			case 2:
				return DocumentSignature.createDynamicObject(handle);
			case 3:
				return CertificationSignature.createDynamicObject(handle);
			case 4:
				return DocumentTimestamp.createDynamicObject(handle);
			default:
				return null;
		}
	}

	private static native int getType(long handle);

	/**
	 * Gets the signer name from the signature text.
	 */
	public String getName() {
		// Call native method.
		String ret = getNameNative(getHandle());

		// Read result.
		if (ret == null) {
			// A null name with error code 0 is returned as null. Code 2 becomes
			// IllegalStateException.
			switch (getLastErrorCode()) {
				case 0:
					break;
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
					break;
			}
		}

		// Return value.
		return ret;
	}

	private native String getNameNative(long handle);

	/**
	 * Gets the signing date of the signature as supplied by the signer in the "M" field of the signature dictionary.
	 */
	public OffsetDateTime getDate() {
		// Call native method.
		OffsetDateTime ret = getDateNative(getHandle());

		// Read result.
		if (ret == null) {
			// The date is the one the signer supplied in the "M" entry. Null with error code 0 is
			// returned as null.
			switch (getLastErrorCode()) {
				case 0:
					break;
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
					break;
			}
		}

		// Return value.
		return ret;
	}

	private native OffsetDateTime getDateNative(long handle);

	private native long getRevisionNative(long handle);

	/**
	 * Gets the revision of the document that the signature has digitally signed.
	 */
	public Revision getRevision() throws com.obbetra.CorruptException {
		// Call native method.
		long ret = getRevisionNative(getHandle());

		// Read result.
		if (ret == 0) {
			// Unlike name and date, a zero handle is always an error. Code 0 gives a generic
			// RuntimeException, code 2 IllegalStateException, and code 16 the checked
			// CorruptException.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 2:
					throw new IllegalStateException(getLastErrorMessage());
				case 16:
					throw new CorruptException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
					break;
			}
		}

		// Return value.
		return Revision.createDynamicObject(ret);
	}

}
