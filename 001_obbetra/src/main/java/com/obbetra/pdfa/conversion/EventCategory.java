package com.obbetra.pdfa.conversion;

/**
 * Each value is a distinct power of two, from 1 = 2^0 up to 65536 = 2^16, so categories can be
 * combined as bits, e.g. VISUAL_DIFFERENCES | MANAGED_COLORS = 1 | 4 = 5.
 */
public enum EventCategory
{

    /**
     * Indicates a change with a potential effect on visual rendering
     */
    VISUAL_DIFFERENCES(1),

    /**
     * Indicates a damaged input document that was repaired during conversion
     */
    REPAIRED_CORRUPTION(2),

    /**
     * Indicates that the color conversion involved a color profile
     */
    MANAGED_COLORS(4),

    /**
     * Indicates that the color space has been changed
     */
    CHANGED_COLORANT(8),

    /**
     * Indicates that a borrowed resource has been removed
     */
    REMOVED_EXTERNAL_CONTENT(16),

    /**
     * Indicates that the font program has been converted
     */
    CONVERTED_FONT(32),

    /**
     * Indicates that a font substitute has been embedded
     */
    SUBSTITUTED_FONT(64),

    /**
     * Indicates that transparency (with non-trivial colors) has been removed
     */
    REMOVED_TRANSPARENCY(128),

    /**
     * Indicates that an entire annotation has been removed
     */
    REMOVED_ANNOTATION(256),

    /**
     * Indicates that the annotation of a non-standard rich media has been removed
     */
    REMOVED_MULTIMEDIA(512),

    /**
     * Indicates that actions have been removed
     */
    REMOVED_ACTION(1024),

    /**
     * Indicates that XMP metadata have been removed
     */
    REMOVED_METADATA(2048),

    /**
     * Indicates that the structure tree has been significantly changed
     */
    REMOVED_STRUCTURE(4096),

    /**
     * Indicates that optional content configurations have been removed
     */
    REMOVED_OPTIONAL_CONTENT(8192),

    /**
     * Indicates that a MIME type has been changed or an embedded file has been removed because no conversion is defined
     */
    CONVERTED_EMBEDDED_FILE(16384),

    /**
     * Indicates that an embedded file has been removed
     */
    REMOVED_EMBEDDED_FILE(32768),

    /**
     * Indicates that a signature has been removed
     */
    REMOVED_SIGNATURE(65536);

    private int value;

    EventCategory(int value) {
        this.value = value;
    }

    /**
     * Accepts only single category values; a combined value such as 5, or any unknown value
     * including 0, throws IllegalArgumentException. A new constant needs a case here too.
     */
    public static EventCategory fromValue(int value) {
        switch (value) {
            case 1:
                return VISUAL_DIFFERENCES;
            case 2:
                return REPAIRED_CORRUPTION;
            case 4:
                return MANAGED_COLORS;
            case 8:
                return CHANGED_COLORANT;
            case 16:
                return REMOVED_EXTERNAL_CONTENT;
            case 32:
                return CONVERTED_FONT;
            case 64:
                return SUBSTITUTED_FONT;
            case 128:
                return REMOVED_TRANSPARENCY;
            case 256:
                return REMOVED_ANNOTATION;
            case 512:
                return REMOVED_MULTIMEDIA;
            case 1024:
                return REMOVED_ACTION;
            case 2048:
                return REMOVED_METADATA;
            case 4096:
                return REMOVED_STRUCTURE;
            case 8192:
                return REMOVED_OPTIONAL_CONTENT;
            case 16384:
                return CONVERTED_EMBEDDED_FILE;
            case 32768:
                return REMOVED_EMBEDDED_FILE;
            case 65536:
                return REMOVED_SIGNATURE;
            default:
                throw new IllegalArgumentException("Unknown value for EventCategory: "
                                                   + value);
        }
    }

    public int getValue() {
        return value;
    }
}
