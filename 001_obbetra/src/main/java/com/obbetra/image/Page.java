/*
 * Wraps a native page handle and reads its size and resolution through native calls. A null result
 * becomes an exception selected by the last error code.
 */
package com.obbetra.image;

import com.obbetra.GenericException;
import com.obbetra.geometry.integer.Size;
import com.obbetra.geometry.units.Resolution;
import com.obbetra.internal.NativeObject;

/**
 * Handle to a raster image page.
 */
public class Page extends NativeObject {

  protected Page(long handle) {
    super(handle);
  }

  public static Page createDynamicObject(long handle) {
    return new Page(handle);
  }

  /**
   * Gets the size of the page.
   */
  public Size getSize() throws GenericException {
    // A null size is always an error; code 0 means native code recorded no cause.
    Size size = getSizeNative(getHandle());
    if (size == null) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 10: throw new GenericException(getLastErrorMessage());
      }
    }
    return size;
  }
  private native Size getSizeNative(long handle);

  /**
   * Gets the resolution of the page, or <code>null</code> if none is available.
   */
  public Resolution getResolution() throws GenericException {
    Resolution resolution = getResolutionNative(getHandle());
    // Unlike getSize, a null with error code 0 falls through, so the method returns null when no
    // resolution is available.
    if (resolution == null) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: break;
      case 10: throw new GenericException(getLastErrorMessage());
      }
    }
    return resolution;
  }
  private native Resolution getResolutionNative(long handle);

}
