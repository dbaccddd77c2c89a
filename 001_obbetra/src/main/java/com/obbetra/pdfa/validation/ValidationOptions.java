package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * Options controlling the PDF/A validation.
 */
public class ValidationOptions extends NativeObject {
  protected ValidationOptions(long handle) {
    super(handle);
  }

  public static ValidationOptions createDynamicObject(long handle) {
    return new ValidationOptions(handle);
  }

  /**
   * Creates a new {@code ValidationOptions} with default values.
   *
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public ValidationOptions() {
    this(newHelper());
  }

  /**
   * Creates the native object and returns its handle.
   */
  private static long newHelper() {
    long handle = newNative();
    if (handle == 0) {
      switch (getLastErrorCode()) {
      case 0:
        throw new RuntimeException("An unexpected error occurred");
      default:
        throwLastRuntimeException();
        break;
      }
    }
    return handle;
  }

  private static native long newNative();

  /**
   * Gets the target conformance standard.
   *
   * @return The target conformance standard, or {@code null} if none is set.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public Conformance getConformance() {
    // The native getter returns a boxed Integer, so "no conformance set" arrives as null rather
    // than as a sentinel number.
    Integer value = getConformanceNative(getHandle());
    // A null with error code 0 means no conformance is set, and null is returned. Any other code
    // throws.
    if (value == null) {
      switch (getLastErrorCode()) {
      case 0:
        break;
      default:
        throwLastRuntimeException();
        break;
      }
      return null;
    }
    return new Conformance(value);
  }

  private native Integer getConformanceNative(long handle);

  /**
   * Sets the target conformance standard. {@code null} is allowed.
   *
   * @param value The target conformance standard.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public void setConformance(Conformance value) {
    // A null argument is sent as value 0 with isNull true, so the native side can tell "unset"
    // apart from a conformance whose value is 0.
    if (!setConformanceNative(getHandle(), value == null ? 0 : value.getValue(), value == null)) {
      switch (getLastErrorCode()) {
      case 0:
        throw new RuntimeException("An unexpected error occurred");
      default:
        throwLastRuntimeException();
        break;
      }
    }
  }

  private native boolean setConformanceNative(long handle, int value, boolean isNull);

}
