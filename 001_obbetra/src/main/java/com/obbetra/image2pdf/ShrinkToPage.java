/*
 * Configures a native mapping with a fixed page size and page margins for the image. Instances
 * come either from the public constructor, which creates a native object via newHelper, or from
 * createDynamicObject wrapping an existing handle. Getters turn a null native result, and setters
 * a false one, into an exception chosen by the last error code. On a setter, code 3 means native
 * code rejected the value.
 */
package com.obbetra.image2pdf;

import com.obbetra.geometry.units.Margin;
import com.obbetra.geometry.units.Size;

/**
 * Defines a fixed page size and a page margin for the image.
 */
public class ShrinkToPage extends ImageMapping  {
  public static ShrinkToPage createDynamicObject(long handle) {
    return new ShrinkToPage(handle);
  }

  protected ShrinkToPage(long handle) {
    super(handle);
  }

  public ShrinkToPage() {
    // The handle must exist before the superclass constructor runs, so newHelper is called inside
    // this(...); a zero handle throws and no object is built.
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
   * Gets the page size.
   */
  public Size getPageSize() {
    Size size = getPageSizeNative(getHandle());
    if (size == null) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return size;
  }
  private native Size getPageSizeNative(long handle);

  /**
   * Sets the page size.
   */
  public void setPageSize(Size value) {
    if (value == null)
      throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

    // Width and height go over as two doubles; Java checks only for null and leaves any further
    // validation to native code, which reports code 3.
    if (!setPageSizeNative(getHandle(), value.getWidthValue(), value.getHeightValue())) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 3: throw new IllegalArgumentException(getLastErrorMessage());
      }
    }
  }
  private native boolean setPageSizeNative(long handle, double width, double height);

  /**
   * Gets the page margins defined for the image.
   */
  public Margin getPageMargin() {
    // A null margin always raises an exception; code 0 means native code recorded no cause.
    Margin margin = getPageMarginNative(getHandle());
    if (margin == null) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return margin;
  }
  private native Margin getPageMarginNative(long handle);

  /**
   * Sets the page margins defined for the image.
   */
  public void setPageMargin(Margin value) {
    if (value == null)
      throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

    // Margin sides go to native code in left, bottom, right, top order.
    if (!setPageMarginNative(getHandle(), value.getLeftValue(), value.getBottomValue(), value.getRightValue(), value.getTopValue())) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 3: throw new IllegalArgumentException(getLastErrorMessage());
      }
    }
  }
  private native boolean setPageMarginNative(long handle, double left, double bottom, double right, double top);

}
