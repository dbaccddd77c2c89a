package com.obbetra.pdf2image;

/**
 * Defines the type of the background.
 */
public enum BackgroundType {
    /**
     * Draws a white background.
     */
    WHITE(1),
    /**
     * Uses transparency.
     */
    TRANSPARENT(2);

    /**
     * Code passed to and from the native library. It must stay in step with the cases in
     * fromValue.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private BackgroundType(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static BackgroundType fromValue(int value) {
        // Only 1 and 2 are known. Any other code, 0 included, raises IllegalArgumentException.
        switch (value) {
            case 1:
                return WHITE;
            case 2:
                return TRANSPARENT;
            default:
                throw new IllegalArgumentException("Unknown value for BackgroundType: " + value);
        }
    }

    /**
     * Returns the integer value of the native enumeration
     * @return The integer value of the native enumeration
     */
    public int getValue() {
        return this.value;
    }
}
