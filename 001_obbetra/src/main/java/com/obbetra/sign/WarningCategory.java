package com.obbetra.sign;

/**
 * Categories of Signer.Warning, each with a fixed numeric code.
 */
public enum WarningCategory{
	/** Document has been converted to a non-PDF/A compliant document */
	PDF_A_REMOVED(1),
	/** Encryption of the signed document has been left unchanged */
	SIGNED_DOC_ENCRYPTION_UNCHANGED(2),
	/** Validation information could not be added */
	ADD_VALIDATION_INFORMATION_FAILED(3);

	/**
	 * fromValue is the inverse of this code and must list every constant.
	 */
	private int value;

	private WarningCategory(int value) {
		this.value = value;
	}

	public static WarningCategory fromValue(int value) {
		switch (value) {
			case 1:
				return PDF_A_REMOVED;
			case 2:
				return SIGNED_DOC_ENCRYPTION_UNCHANGED;
			case 3:
				return ADD_VALIDATION_INFORMATION_FAILED;
			default:
				// Codes outside 1 to 3 throw rather than returning null.
				throw new IllegalArgumentException("Unknown value for WarningCategory: " + value);
		}
	} 

	public int getValue() {
		return this.value;
	}
}
