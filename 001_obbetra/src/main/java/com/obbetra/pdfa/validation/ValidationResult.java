package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * Result of a PDF/A validation process.
 */
public class ValidationResult extends NativeObject {
  protected ValidationResult(long handle) {
    super(handle);
  }

  /**
   * The constructor is protected, so instances come from this factory, as Validator.validate does
   * with the handle it receives.
   */
  public static ValidationResult createDynamicObject(long handle) {
    return new ValidationResult(handle);
  }

  /**
   * Gets the verified conformance standard.
   *
   * @return The verified conformance standard.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public Conformance getConformance() {
    int value = getConformanceNative(getHandle());
    // Zero is ambiguous. It is returned as a Conformance when the last error code is 0 and throws
    // otherwise.
    if (value == 0) {
      switch (getLastErrorCode()) {
      case 0:
        break;
      default:
        throwLastRuntimeException();
        break;
      }
    }
    return new Conformance(value);
  }

  private native int getConformanceNative(long handle);

  /**
   * Indicates whether the document conforms to the verified conformance standard.
   *
   * @return Whether the document conforms to the verified conformance standard.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public boolean getIsConforming() {
    boolean value = getIsConformingNative(getHandle());
    // False with error code 0 is a genuine non-conforming answer. Any other code throws.
    if (!value) {
      switch (getLastErrorCode()) {
      case 0:
        break;
      default:
        throwLastRuntimeException();
        break;
      }
    }
    return value;
  }

  private native boolean getIsConformingNative(long handle);

}
