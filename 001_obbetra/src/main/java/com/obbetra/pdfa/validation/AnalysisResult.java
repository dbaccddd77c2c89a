package com.obbetra.pdfa.validation;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Conformance;

/**
 * Result of a PDF/A analysis.
 */
public class AnalysisResult extends NativeObject {
  protected AnalysisResult(long handle) {
    super(handle);
  }

  /**
   * The constructor is protected, so instances come only from this factory, for example from
   * Validator.analyze.
   */
  public static AnalysisResult createDynamicObject(long handle) {
    return new AnalysisResult(handle);
  }

  /**
   * Gets the conformance of the analyzed document.
   *
   * @return The conformance of the analyzed document.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public Conformance getConformance() {
    // A zero result may be a real value or a failure. Only a nonzero last error code throws;
    // otherwise the zero is wrapped as a Conformance.
    int value = getConformanceNative(getHandle());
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
   * Gets the recommended conformance.
   *
   * @return The recommended conformance.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public Conformance getRecommendedConformance() {
    // Follows the same zero-sentinel rule as getConformance.
    int value = getRecommendedConformanceNative(getHandle());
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

  private native int getRecommendedConformanceNative(long handle);

  /**
   * Indicates whether a conversion is recommended.
   *
   * @return Whether a conversion is recommended.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public boolean getIsConversionRecommended() {
    boolean value = getIsConversionRecommendedNative(getHandle());
    // False doubles as the failure sentinel. With error code 0 it is returned as a genuine false;
    // every boolean getter below follows this rule.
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

  private native boolean getIsConversionRecommendedNative(long handle);

  /**
   * Indicates whether the document is already in conformance to PDF/A.
   *
   * @return Whether the document is already in conformance to PDF/A.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public boolean getIsConforming() {
    boolean value = getIsConformingNative(getHandle());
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

  /**
   * Indicates whether the document is signed.
   *
   * @return Whether the document is signed.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public boolean getIsSigned() {
    boolean value = getIsSignedNative(getHandle());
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

  private native boolean getIsSignedNative(long handle);

  /**
   * Indicates whether the document has embedded files.
   *
   * @return Whether the document has embedded files.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public boolean getHasEmbeddedFiles() {
    boolean value = getHasEmbeddedFilesNative(getHandle());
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

  private native boolean getHasEmbeddedFilesNative(long handle);

  /**
   * Gets the number of fonts in the document.
   *
   * @return The number of fonts in the document.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public int getFontCount() {
    int value = getFontCountNative(getHandle());
    // Minus one is the failure sentinel here because zero is a valid count. With error code 0, the
    // value -1 is returned unchanged.
    if (value == -1) {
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

  private native int getFontCountNative(long handle);

}
