package com.obbetra.image;

/**
 * Class representing a single-page document with only one page.
 */
public class SinglePageDocument extends Document {

  protected SinglePageDocument(long handle) {
    super(handle);
  }

  public static SinglePageDocument createDynamicObject(long handle) {
    return new SinglePageDocument(handle);
  }

  /**
   * Gets the page contained in the document.
   */
  public Page getPage() {
    // A zero handle means failure. Error code 0 means nothing was recorded and is reported as an
    // unexpected error.
    long handle = getPageNative(getHandle());
    if (handle == 0) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      }
    }
    return Page.createDynamicObject(handle);
  }
  private native long getPageNative(long handle);

}
