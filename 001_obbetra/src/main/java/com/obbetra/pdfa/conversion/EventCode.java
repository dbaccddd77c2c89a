package com.obbetra.pdfa.conversion;

/**
 * Values are built as (group << 24) + index, where 1 << 24 = 16777216; for example REPAIRED_FONT
 * is (2 << 24) + 1 = 33554433 and COPIED_OUTPUT_INTENT is (3 << 24) + 0 = 50331648. GENERIC at 1
 * lies outside every group.
 */
public enum EventCode
{
    
    /**
     * None of the more specific codes would fit
     */
    GENERIC(1),
    
    REMOVED_XFA(16777216),
    
    FONT_NON_EMBEDDED_ORDERING_IDENTITY(16777217),
    
    FONT_NO_ROTATE(16777218),
    
    FONT_NO_ITALIC_SIMULATION(16777219),
    
    CLIPPED_NUMBER_VALUE(16777220),
    
    RECOVERED_IMAGE_SIZE(33554432),
    
    /**
     * Indicates that a corrupt font file has been replaced
     */
    REPAIRED_FONT(33554433),
    
    /**
     * OutputIntent was copied from document
     */
    COPIED_OUTPUT_INTENT(50331648),
    
    /**
     * OutputIntent was set for this conversion
     */
    SET_OUTPUT_INTENT(50331649),
    
    /**
     * OutputIntent was generated for this conversion
     */
    GENERATED_OUTPUT_INTENT(50331650),
    
    /**
     * Profile has been added for the ICCBased color space
     */
    SET_COLOR_PROFILE(50331651),
    
    /**
     * Profile has been generated for the ICCBased color space
     */
    GENERATED_COLOR_PROFILE(50331652),
    
    /**
     * Color space has been replaced by a calibrated equivalent
     */
    CREATED_CALIBRATED(50331653),
    
    /**
     * Colorant has been renamed
     */
    RENAMED_COLORANT(67108864),
    
    /**
     * A collision in a separation color space has been resolved
     */
    RESOLVED_COLORANT_COLLISION(67108865),
    
    /**
     * Indicates that a font program has been embedded
     */
    EMBEDED_FONT(100663296),
    
    /**
     * Indicates that a font substitute has been embedded
     */
    SUBSTITUTED_FONT(117440512),
    
    /**
     * Indicates that an instance of an existing substitute has been embedded
     */
    SUBSTITUTED_MULTIPLE_MASTER(117440513),
    
    /**
     * Indicates that the rich media annotation has been replaced by an appearance stream
     */
    CONVERTED_TO_STAMP(150994944),
    
    REMOVED_DOCUMENT_METADATA(201326592),
    
    /**
     * Indicates that the file has correct MIME type 'application/pdf' or is PDF/A itself
     */
    COPIED_EMBEDDED_FILE(251658240),
    
    /**
     * The conversion of an embedded file has started. This is the first part of a StartingRequest/(Success|Error) group.
     */
    CONVERTING_EMBEDDED_FILE_START(251658241),
    
    /**
     * The conversion has been successful. This is the last part of a StartingRequest/Success group.
     */
    CONVERTING_EMBEDDED_FILE_SUCCESS(251658242),
    
    /**
     * Group 16 starts here, so CONVERTING_EMBEDDED_FILE_ERROR sits at (16 << 24) + 1 = 268435457,
     * although the START and SUCCESS codes it pairs with are in group 15.
     */
    CHANGED_TO_INITIAL_DOCUMENT(268435456),
    
    /**
     * The conversion has failed. This is the last part of a StartingRequest/Error group.
     */
    CONVERTING_EMBEDDED_FILE_ERROR(268435457),
    
    /**
     * Indicates that the file doesn't need to be converted, no conversion is defined or the conversion has timed out
     */
    REMOVED_EMBEDDED_FILE(268435458),
    
    /**
     * Indicates that the file has been removed as reference
     */
    REMOVED_FILE_ATTACHMENT_ANNOTATION(268435459);
    
    private int value;
    
    EventCode(int value) { 
        this.value = value;
    }
    
    /**
     * There must be one case per constant; any other value throws IllegalArgumentException, so a
     * native code with no matching constant and case cannot be converted.
     */
    public static EventCode fromValue(int value) {
      switch (value) {
        case 1:
          return GENERIC;
        case 16777216:
          return REMOVED_XFA;
        case 16777217:
          return FONT_NON_EMBEDDED_ORDERING_IDENTITY;
        case 16777218:
          return FONT_NO_ROTATE;
        case 16777219:
          return FONT_NO_ITALIC_SIMULATION;
        case 16777220:
          return CLIPPED_NUMBER_VALUE;
        case 33554432:
          return RECOVERED_IMAGE_SIZE;
        case 33554433:
          return REPAIRED_FONT;
        case 50331648:
          return COPIED_OUTPUT_INTENT;
        case 50331649:
          return SET_OUTPUT_INTENT;
        case 50331650:
          return GENERATED_OUTPUT_INTENT;
        case 50331651:
          return SET_COLOR_PROFILE;
        case 50331652:
          return GENERATED_COLOR_PROFILE;
        case 50331653:
          return CREATED_CALIBRATED;
        case 67108864:
          return RENAMED_COLORANT;
        case 67108865:
          return RESOLVED_COLORANT_COLLISION;
        case 100663296:
          return EMBEDED_FONT;
        case 117440512:
          return SUBSTITUTED_FONT;
        case 117440513:
          return SUBSTITUTED_MULTIPLE_MASTER;
        case 150994944:
          return CONVERTED_TO_STAMP;
        case 201326592:
          return REMOVED_DOCUMENT_METADATA;
        case 251658240:
          return COPIED_EMBEDDED_FILE;
        case 251658241:
          return CONVERTING_EMBEDDED_FILE_START;
        case 251658242:
          return CONVERTING_EMBEDDED_FILE_SUCCESS;
        case 268435456:
          return CHANGED_TO_INITIAL_DOCUMENT;
        case 268435457:
          return CONVERTING_EMBEDDED_FILE_ERROR;
        case 268435458:
          return REMOVED_EMBEDDED_FILE;
        case 268435459:
          return REMOVED_FILE_ATTACHMENT_ANNOTATION;
        default:
          throw new IllegalArgumentException("Unknown value for EventCode: "
                                             + value);
      }
    }
    
    public int getValue() {
        return value;
    }
}
