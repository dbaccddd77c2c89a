/*
 * Maps each signature-removal policy to a fixed integer code and back, the form OutputOptions
 * exchanges with native code.
 */
package com.obbetra.sign;

///<summary>Specifies which existing signatures are removed.</summary>
public enum SignatureRemoval {

    ///<summary>Keeps all existing signatures.</summary>
    NONE(1),

    SIGNED(2),

    ///<summary>Removes all existing signatures.</summary>
    ALL(3);

    private int value;

    private SignatureRemoval(int value) {
        this.value = value;
    }

    /**
     * Inverse of getValue: 2 yields SIGNED, and any code outside 1 to 3 throws an
     * IllegalArgumentException that names the value.
     */
    public static SignatureRemoval fromValue(int value) {
        switch (value) {
            case 1:
                return NONE;
            case 2:
                return SIGNED;
            case 3:
                return ALL;
            default:
                throw new IllegalArgumentException("Unknown value for SignatureRemoval: " + value);
        }
    }

    public int getValue() { return value; }
}
