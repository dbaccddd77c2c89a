package com.obbetra.pdf2image;

/**
 * Defines the vertical resolution of the fax.
 */
public enum FaxVerticalResolution {
    /**
     * The standard resolution of 3.85 lines per millimeter.
     */
    STANDARD(1),
    /**
     * Higher resolution with 7.7 lines per millimeter.
     */
    HIGH(2);

    /**
     * Native code: 1 is standard, 2 is high. 3.85 lines per mm times 25.4 is about 98 lines per
     * inch, and HIGH doubles that to about 196.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private FaxVerticalResolution(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static FaxVerticalResolution fromValue(int value) {
        // Unknown codes, 0 included, raise IllegalArgumentException.
        switch (value) {
            case 1:
                return FaxVerticalResolution.STANDARD;
            case 2:
                return FaxVerticalResolution.HIGH;
            default:
                throw new IllegalArgumentException("Unknown value for FaxVerticalResolution: " + value);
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
