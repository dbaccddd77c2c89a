/*
 * Configures a native mapping that fits an image within a maximum page size and applies default
 * page margins. The public constructor gets a new native handle through newHelper before the
 * superclass constructor runs, while createDynamicObject wraps an existing handle. Each accessor
 * calls native code with the handle and, on a null or false result, picks an exception from the
 * last error code.
 */
package com.obbetra.image2pdf;

import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;

/**
 * Automatically scales the image so that it fits within a certain size and adds some margin.
 */
public class Auto extends ImageMapping  {
  public static Auto createDynamicObject(long handle) {
    return new Auto(handle);
  }

  protected Auto(long handle) {
    super(handle);
  }

  public Auto() {
    // newHelper runs inside this(...) because the superclass constructor needs the handle; a zero
    // handle throws before any object is built.
    this(newHelper());
  }
  private static long newHelper() {
    long handle = newNative();
    if (handle == 0) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return handle;
  }
  private static native long newNative();

  /**
   * Gets the maximum page size.
   */
  public Size getMaxPageSize() {
    // A null size is always an error; code 0 means native code returned none without recording a
    // cause.
    Size size = getMaxPageSizeNative(getHandle());
    if (size == null) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return size;
  }
  private native Size getMaxPageSizeNative(long handle);

  /**
   * Sets the maximum page size.
   */
  public void setMaxPageSize(Size value) {
    if (value == null)
      throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

    // Only the numeric width and height reach native code; code 3 means the values were rejected
    // there and becomes IllegalArgumentException.
    if (!setMaxPageSizeNative(getHandle(), value.getWidthValue(), value.getHeightValue())) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 3: throw new IllegalArgumentException(getLastErrorMessage());
      }
    }
  }
  private native boolean setMaxPageSizeNative(long handle, double width, double height);

  /**
   * Gets the default page margins defined for the image.
   */
  public Margin getDefaultPageMargin() {
    Margin margin = getDefaultPageMarginNative(getHandle());
    if (margin == null) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return margin;
  }
  private native Margin getDefaultPageMarginNative(long handle);

  /**
   * Sets the default page margins defined for the image.
   */
  public void setDefaultPageMargin(Margin value) {
    if (value == null)
      throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

    // Margins are passed in left, bottom, right, top order, matching the native parameter list.
    if (!setDefaultPageMarginNative(getHandle(), value.getLeftValue(), value.getBottomValue(), value.getRightValue(), value.getTopValue())) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 3: throw new IllegalArgumentException(getLastErrorMessage());
      }
    }
  }
  private native boolean setDefaultPageMarginNative(long handle, double left, double bottom, double right, double top);

}
