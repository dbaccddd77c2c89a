package com.obbetra.pdf2image;

/**
 * Defines the used color spaces
 */
public enum ColorSpace {
    /**
     * RGB-space
     */
    RGB(1),
    /**
     * Gray-space
     */
    GRAY(2),
    /**
     * CMYK-space
     */
    CMYK(3);

    /**
     * Native code for the color space. The constants and the fromValue cases must use the same
     * numbers.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private ColorSpace(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static ColorSpace fromValue(int value) {
        // Unknown codes, including 0, raise IllegalArgumentException instead of mapping to a
        // default.
        switch (value) {
            case 1:
                return RGB;
            case 2:
                return GRAY;
            case 3:
                return CMYK;
            default:
                throw new IllegalArgumentException("Unknown value for ColorSpace: " + value);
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
