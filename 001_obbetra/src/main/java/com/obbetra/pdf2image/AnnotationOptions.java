package com.obbetra.pdf2image;

/**
 * Defines how to treat annotations during the conversion.
 */
public enum AnnotationOptions {
    /**
     * Uses the normal appearance of the annotation
     */
    SHOW_ANNOTATIONS(1),
    /**
     * Uses the normal appearance of the annotation and shows popups.
     */
    SHOW_ANNOTATIONS_AND_POPUPS(2);

    /**
     * Integer code shared with the native library. getValue sends it across and fromValue maps it
     * back, so the constant list and the switch must use the same numbers.
     */
    private int value;

    /**
     * Constructor
     * @param value The integer value of the native enumeration
     */
    private AnnotationOptions(int value) {
        this.value = value;
    }

    /**
     * Returns the enum's value that matches the specified integer value.
     * @param value The integer value
     * @return The enum's value that matches the specified integer value
     */
    public static AnnotationOptions fromValue(int value) {
        // Codes other than 1 and 2, including 0, raise IllegalArgumentException instead of
        // returning null.
        switch (value) {
            case 1:
                return SHOW_ANNOTATIONS;
            case 2:
                return SHOW_ANNOTATIONS_AND_POPUPS;
            default:
                throw new IllegalArgumentException("Unknown value for AnnotationOptions: " + value);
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
