package com.obbetra.pdf2image;

/**
 * Defines the used color spaces.
 */
public enum PngColorSpace {
    /**
     * RGB-space
     */
    RGB(1),
    /**
     * Gray-space
     */
    GRAY(2);

    /**
     * Native code. PNG has only RGB and gray here, with no CMYK counterpart.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private PngColorSpace(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static PngColorSpace fromValue(int value) {
        // Any code other than 1 or 2, including 0, raises IllegalArgumentException.
        switch (value) {
            case 1:
                return RGB;
            case 2:
                return GRAY;
            default:
                throw new IllegalArgumentException("Unknown value for PngColorSpace: " + value);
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
