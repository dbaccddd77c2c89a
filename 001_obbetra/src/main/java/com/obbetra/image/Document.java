/*
 * Wraps a native image document handle. open passes a Stream to native code and turns a zero
 * handle into an exception chosen by the last error code. Otherwise it hands the handle to
 * createDynamicObject, which asks native code for the type and picks the single-page or multi-page
 * subclass. close releases the native document and clears the handle even when the native call
 * fails.
 */
package com.obbetra.image;

import com.obbetra.CorruptException;
import com.obbetra.LicenseException;
import com.obbetra.PdfToolsException;
import com.obbetra.UnknownFormatException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Base class for single-page and multi-page image documents.
 */
public abstract class Document extends NativeObject implements AutoCloseable {

  protected Document(long handle) {
    super(handle);
  }

  /**
   * Only types 1 and 2 map to a subclass; any other value yields null, which open then returns as
   * is.
   */
  public static Document createDynamicObject(long handle) {
    switch (getType(handle)) {
      case 1: return SinglePageDocument.createDynamicObject(handle);
      case 2: return MultiPageDocument.createDynamicObject(handle);
      default:
        return null;
    }
  }

  /**
   * Opens a document from an input stream.
   */
  public static Document open(Stream stream) throws LicenseException, UnknownFormatException, CorruptException {
    if (stream == null)
      throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

    long handle = openNative(stream);
    if (handle == 0) {
      final int errorCode = getLastErrorCode();
      // Code 0 means no handle came back but no error was recorded; codes 12, 15 and 16 become
      // checked exceptions, and other codes go through throwLastRuntimeException.
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 12: throw new LicenseException(getLastErrorMessage());
      case 15: throw new UnknownFormatException(getLastErrorMessage());
      case 16: throw new CorruptException(getLastErrorMessage());
      }
    }
    return createDynamicObject(handle);
  }
  private static native int getType(long handle);

  private static native long openNative(Stream stream);

  /**
   * Closes the current object and releases any open resources associated with the object.
   */
  public void close() throws PdfToolsException, IOException { 
    try {
      if (!close(getHandle())) {
        throwLastError();
      }
    } finally {
      // This runs in finally, so the handle is zeroed even when throwLastError throws.
      setHandle(0);
    }
  }
  private native boolean close(long handle);
}
