package com.obbetra.image;

/**
 * Class representing a multipage document with one or more pages.
 */
public class MultiPageDocument extends Document {

  protected MultiPageDocument(long handle) {
    super(handle);
  }

  public static MultiPageDocument createDynamicObject(long handle) {
    return new MultiPageDocument(handle);
  }

  /**
   * Gets the pages contained in the document.
   */
  public PageList getPages() {
    // A zero handle means failure. Error code 0 means nothing was recorded and is reported as an
    // unexpected error.
    long handle = getPagesNative(getHandle());
    if (handle == 0) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return PageList.createDynamicObject(handle);
  }
  private native long getPagesNative(long handle);

}
