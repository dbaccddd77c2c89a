package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * Options controlling the analysis of a PDF document.
 */
public class AnalysisOptions extends NativeObject {
  /**
   * Wraps an existing native handle; createDynamicObject uses it when the native side hands back
   * an object.
   */
  protected AnalysisOptions(long handle) {
    super(handle);
  }

  public static AnalysisOptions createDynamicObject(long handle) {
    return new AnalysisOptions(handle);
  }

  /**
   * Creates a new {@code AnalysisOptions} with default values.
   *
   * @throws RuntimeException  An unexpected native library error occurred.
   */
  public AnalysisOptions() {
    // The native object is created before the superclass constructor runs, so a failed creation
    // throws before any wrapper exists.
    this(newHelper());
  }

  /**
   * Creates the native object and returns its handle.
   */
  private static long newHelper() {
    long handle = newNative();
    // A zero handle signals failure. An error code of 0 means the native side recorded no reason,
    // so a generic exception is raised instead.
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
   * @return The target conformance standard.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public Conformance getConformance() {
    int value = getConformanceNative(getHandle());
    // Zero can be a real conformance value as well as the failure sentinel. Only a nonzero last
    // error code marks it as a failure.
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
   * Sets the target conformance standard.
   *
   * @param value The target conformance standard.
   * @throws IllegalArgumentException Argument 'value' must not be null.
   * @throws RuntimeException         An unexpected native library error occurred.
   */
  public void setConformance(Conformance value) {
    // Rejected here so that a null never reaches the native call.
    if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
    if (!setConformanceNative(getHandle(), value.getValue())) {
      switch (getLastErrorCode()) {
      case 0:
        throw new RuntimeException("An unexpected error occurred");
      default:
        throwLastRuntimeException();
        break;
      }
    }
  }

  private native boolean setConformanceNative(long handle, int value);

  /**
   * Gets a value indicating whether strict processing mode is used.
   *
   * @return A value indicating whether strict processing mode is used.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public boolean getStrictMode() {
    boolean value = getStrictModeNative(getHandle());
    // False is both a valid answer and the failure sentinel. The last error code tells them apart,
    // and code 0 means false is genuine.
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

  private native boolean getStrictModeNative(long handle);

  /**
   * Sets a value indicating whether strict processing mode is used.
   *
   * @param value A value indicating whether strict processing mode is used.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public void setStrictMode(boolean value) {
    // Setters report success as a boolean, so here, unlike in the getters, an error code of 0
    // still throws.
    if (!setStrictModeNative(getHandle(), value)) {
      switch (getLastErrorCode()) {
      case 0:
        throw new RuntimeException("An unexpected error occurred");
      default:
        throwLastRuntimeException();
        break;
      }
    }
  }

  private native boolean setStrictModeNative(long handle, boolean value);

}
