package com.obbetra.pdf;

/// <summary>Defines the MDP (Modification Detection and Prevention) digital signature permissions.</summary>
/// <remarks>Modification detection and prevention digital signatures can be used to detect changes after they are
/// signed. Each PDF file can only have one MDP signature and it should be the first signature in the file. MDP
/// signatures can also set document permissions by restricting which changes are allowed.</remarks>
public enum MdpPermissions {

	/// <summary>No changes to the document are permitted; any change to the document invalidates the
	/// signature.</summary>
	NO_CHANGES(1),

	/// <summary>Permitted changes are filling in forms, instantiating page templates, and signing; other
	/// modifications invalidate the signature.</summary>
	FORM_FILLING(2),

	/// <summary>Permitted changes are the same as for Form Filling, and in addition, annotations creation, deletion 
	/// and modification; other modifications invalidate the signature.</summary>
	ANNOTATE(3);

	/**
	 * The native code of the constant; fromValue and getValue must stay in step.
	 */
	private int value;

	private MdpPermissions(int value) {
		this.value = value;
	}

	/**
	 * Translates from native value to enum value.
	 */
	public static MdpPermissions fromValue(int value) {
		// Values outside 1 to 3 throw instead of mapping to a default, so each new native value
		// needs its own case.
		switch (value) {
			case 1:
				return NO_CHANGES;
			case 2:
				return FORM_FILLING;
			case 3:
				return ANNOTATE;
		}
		throw new IllegalArgumentException("Unknown value for MdpPermissions: " + value);
	}

	/**
	 * Translates from enum value to native value.
	 */
	public int getValue() {
		return value;
	}

}
