/*
 * Lists the revocation check policies together with the integer codes 1 to 4 that the native layer
 * uses. getValue converts a constant to its code, and fromValue converts a code back.
 */
package com.obbetra.signaturevalidation.profiles;

/** Represents the revocation check policy.
 * <p> 
 * For more information, see the method
 * {@link TrustConstraints#setRevocationCheckPolicy(RevocationCheckPolicy)}.
 */
public enum RevocationCheckPolicy
{
	REQUIRED(1),
	SUPPORTED(2),
	OPTIONAL(3),
	NO_CHECK(4);
	private RevocationCheckPolicy(int value) { this.value = value; }
	private int value;
	/**
	 * Reverses getValue, so for example 2 gives SUPPORTED. Any code outside 1 to 4, such as 0 or
	 * 5, throws IllegalArgumentException.
	 */
	public static RevocationCheckPolicy fromValue(int value)
	{
		switch(value) {
			case 1: return RevocationCheckPolicy.REQUIRED;
			case 2: return RevocationCheckPolicy.SUPPORTED;
			case 3: return RevocationCheckPolicy.OPTIONAL;
			case 4: return RevocationCheckPolicy.NO_CHECK;
		}
		throw new IllegalArgumentException("Unknown value for RevocationCheckPolicy: " + value);
	}
	public int getValue() { return value; }
};
