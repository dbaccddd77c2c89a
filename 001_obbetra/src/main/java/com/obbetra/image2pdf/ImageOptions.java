/*
 * Holds the native setting for how an image is placed on output pages, exposed as an ImageMapping.
 * getMapping wraps the returned handle with ImageMapping.createDynamicObject, which picks Auto,
 * ShrinkToPage or ShrinkToPortrait from the native type. setMapping hands the chosen mapping's
 * handle to native code.
 */
package com.obbetra.image2pdf;

import com.obbetra.internal.NativeObject;

/**
 * The image options specify how the image should be put on the pages of the created PDF.
 */
public class ImageOptions extends NativeObject {

  protected ImageOptions(long handle) {
    super(handle);
  }

  public static ImageOptions createDynamicObject(long handle) {
    return new ImageOptions(handle);
  }

  /**
   * Gets the image mapping.
   */
  public ImageMapping getMapping() {
    long handle = getMappingNative(getHandle());
    if (handle == 0) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    // For a native type other than 1 to 3, createDynamicObject returns null, so this getter can
    // return null even for a nonzero handle.
    return ImageMapping.createDynamicObject(handle);
  }
  private native long getMappingNative(long handle);

  /**
   * Sets the image mapping.
   */
  public void setMapping(ImageMapping value) {
    if (value == null)
      throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

    if (!setMappingNative(getHandle(), getHandle(value), value)) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
  }
  private native boolean setMappingNative(long handle, long valueHandle, ImageMapping value);

}
