package com.obbetra.pdfa.validation;

/**
 * Categories of PDF/A validation errors.
 */
public enum ErrorCategory {
  /**
   * Format related violation.
   */
  FORMAT(1),

  /**
   * General PDF related violation.
   */
  PDF(2),

  /**
   * Encryption related violation.
   */
  ENCRYPTION(4),

  /**
   * Color related violation.
   */
  COLOR(8),

  /**
   * Rendering related violation.
   */
  RENDERING(1 << 4),

  /**
   * Use of alternate presentations.
   */
  ALTERNATE(1 << 5),

  /**
   * Use of PostScript.
   */
  POST_SCRIPT(1 << 6),

  /**
   * Use of external references.
   */
  EXTERNAL(1 << 7),

  /**
   * Font related violation.
   */
  FONT(1 << 8),

  /**
   * Unicode related violation.
   */
  UNICODE(1 << 9),

  /**
   * Transparency violation.
   */
  TRANSPARENCY(1 << 10),

  /**
   * Unsupported annotation type.
   */
  UNSUPPORTED_ANNOTATION(1 << 11),

  /**
   * Multimedia related violation.
   */
  MULTIMEDIA(1 << 12),

  /**
   * Printing related violation.
   */
  PRINT(1 << 13),

  /**
   * Appearance stream violation.
   */
  APPEARANCE(1 << 14),

  /**
   * Actions related violation.
   */
  ACTION(1 << 15),

  /**
   * Missing or invalid metadata.
   */
  METADATA(1 << 16),

  /**
   * Structure violation.
   */
  STRUCTURE(1 << 17),

  /**
   * Optional content violation.
   */
  OPTIONAL_CONTENT(1 << 18),

  /**
   * Embedded file violation.
   */
  EMBEDDED_FILE(1 << 19),

  /**
   * Signature violation.
   */
  SIGNATURE(1 << 20),

  /**
   * Custom error.
   */
  CUSTOM(1 << 30);

  /**
   * Each constant holds a single bit. For example, 1 << 4 is 16, and CUSTOM's 1 << 30 is
   * 1073741824, the highest bit that keeps an int positive.
   */
  private int value;

  private ErrorCategory(int value) {
    this.value = value;
  }

  /**
   * Maps a native code back to its constant. Only exact single-bit values match, so a combined
   * mask or an unlisted bit such as 1 << 21 throws. A new constant must be added both here and in
   * the list above.
   */
  public static ErrorCategory fromValue(int value) {
    switch (value) {
    case 1:
      return FORMAT;
    case 2:
      return PDF;
    case 4:
      return ENCRYPTION;
    case 8:
      return COLOR;
    case 1 << 4:
      return RENDERING;
    case 1 << 5:
      return ALTERNATE;
    case 1 << 6:
      return POST_SCRIPT;
    case 1 << 7:
      return EXTERNAL;
    case 1 << 8:
      return FONT;
    case 1 << 9:
      return UNICODE;
    case 1 << 10:
      return TRANSPARENCY;
    case 1 << 11:
      return UNSUPPORTED_ANNOTATION;
    case 1 << 12:
      return MULTIMEDIA;
    case 1 << 13:
      return PRINT;
    case 1 << 14:
      return APPEARANCE;
    case 1 << 15:
      return ACTION;
    case 1 << 16:
      return METADATA;
    case 1 << 17:
      return STRUCTURE;
    case 1 << 18:
      return OPTIONAL_CONTENT;
    case 1 << 19:
      return EMBEDDED_FILE;
    case 1 << 20:
      return SIGNATURE;
    case 1 << 30:
      return CUSTOM;
    }
    throw new IllegalArgumentException("Unknown value for ErrorCategory: " + value);
  }

  /**
   * Returns the bit passed to the constructor, so fromValue(c.getValue()) yields c for every
   * constant.
   */
  public int getValue() {
    return this.value;
  }

}
