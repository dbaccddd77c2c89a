package com.obbetra.image2pdf;

import com.obbetra.internal.NativeObject;

/**
 * Base class for the ways an image is mapped onto a page.
 */
public abstract class ImageMapping extends NativeObject {

  protected ImageMapping(long handle) {
    super(handle);
  }

  /**
   * Maps the native type code: 1 is Auto, 2 ShrinkToPage, 3 ShrinkToPortrait. Any other code
   * returns null instead of throwing.
   */
  public static ImageMapping createDynamicObject(long handle) {
    switch (getType(handle)) {
      case 1: return Auto.createDynamicObject(handle);
      case 2: return ShrinkToPage.createDynamicObject(handle);
      case 3: return ShrinkToPortrait.createDynamicObject(handle);
      default:
        return null;
    }
  }
  private static native int getType(long handle);

}
