package com.obbetra.pdf2image;

/**
 * Defines the used compression method for the 1-bit output
 */
public enum TiffBitonalCompressionType {
    /**
     * CCITT 1D Modified Huffman RLE (run length encoding)
     */
    G3(1),
    /**
     * CCITT T.6 bi-level encoding (Group 4 Fax encoding)
     */
    G4(2);

    /**
     * Native code for the 1-bit compression. It is sent by the fax options' compression setter.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private TiffBitonalCompressionType(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static TiffBitonalCompressionType fromValue(int value) {
        // Only 1 and 2 map to constants. 0 and any other code raise IllegalArgumentException.
        switch (value) {
            case 1:
                return G3;
            case 2:
                return G4;
            default:
                throw new IllegalArgumentException("Unknown value for TiffBitonalCompressionType: " + value);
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
