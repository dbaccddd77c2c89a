/*
 * Maps each validation-information choice to a fixed integer code and back, the form in which
 * OutputOptions exchanges this setting with native code.
 */
package com.obbetra.sign;

///<summary>Specifies which validation information is added.</summary>
public enum AddValidationInformation {

    ///<summary>No validation information is added.</summary>
    NONE(1),

    LATEST(2),

    ALL(3);

    private int value;

    private AddValidationInformation(int value) {
        this.value = value;
    }

    /**
     * Inverse of getValue: 2 yields LATEST, while any code outside 1 to 3, such as 0, throws
     * IllegalArgumentException.
     */
    public static AddValidationInformation fromValue(int value) {
        switch (value) {
            case 1:
                return NONE;
            case 2:
                return LATEST;
            case 3:
                return ALL;
            default:
                throw new IllegalArgumentException("Unknown value for AddValidationInformation: " + value);
        }
    }

    public int getValue() { return value; }
}
