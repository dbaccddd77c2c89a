package com.obbetra.pdf2image;

/**
 * Defines the used color spaces of the JPEG.
 */
public enum JpegColorSpace {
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
     * Same numbers as ColorSpace but a separate type. The JPEG options pass this code to the
     * native side.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private JpegColorSpace(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static JpegColorSpace fromValue(int value) {
        // Unknown codes, 0 included, throw. An unset color space is reported as null by the getter
        // instead.
        switch (value) {
            case 1:
                return RGB;
            case 2:
                return GRAY;
            case 3:
                return CMYK;
            default:
                throw new IllegalArgumentException("Unknown value for JpegColorSpace: " + value);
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
