package com.obbetra.image2pdf;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.image2pdf.profiles.Profile;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Converts an image to a PDF document.
 */
public class Converter extends NativeObject {
  public static Converter createDynamicObject(long handle) {
    return new Converter(handle);
  }

  protected Converter(long handle) {
    super(handle);
  }

  public Converter() {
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
   * Converts an existing image to a PDF document.
   * @param image the input image which should be converted to a PDF file.
   * @param outStream Output stream to which the converted data is written.
   * @param profile the profile to be used for the conversion.
   * @return The PDF document which was written to the output stream.
   */
  public Document convert(com.obbetra.image.Document image, Stream outStream, Profile profile) throws IOException, GenericException, LicenseException, CorruptException, ProcessingException {
    // outOptions is the only argument allowed to be null. This overload passes null for it and
    // leaves the checks and conversion to the four-argument overload.
    if (image == null)
      throw new IllegalArgumentException("Argument 'image' must not be null.", new NullPointerException("'image'"));
    
    if (outStream == null)
      throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
    
    if (profile == null)
      throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
    
    return convert(image, outStream, profile, null);
  }

  /**
   * Converts an existing image to a PDF document.
   * @param image the input image which should be converted to a PDF file.
   * @param outStream Output stream to which the converted data is written.
   * @param profile the profile to be used for the conversion.
   * @param outOptions the options for the output document.
   * @return The PDF document which was written to the output stream.
   */
  public Document convert(com.obbetra.image.Document image, Stream outStream, Profile profile, OutputOptions outOptions) throws IOException, GenericException, LicenseException, CorruptException, ProcessingException {
    if (image == null)
      throw new IllegalArgumentException("Argument 'image' must not be null.", new NullPointerException("'image'"));
    
    if (outStream == null)
      throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
    
    if (profile == null)
      throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
    
    // Each object is passed both as a native handle and as a Java reference.
    long result = convertNative(getHandle(), getHandle(image), image, outStream, getHandle(profile), profile, getHandle(outOptions), outOptions);
    // A zero result means conversion failed. Codes map as follows: 3 is an invalid argument, 4
    // I/O, 10 generic, 12 licensing, 16 corrupt input, 21 processing. Code 0 means nothing was
    // recorded, and other codes rethrow the last native error.
    if (result == 0) {
      final int errorCode = getLastErrorCode();
      switch (errorCode) {
      default: throwLastRuntimeException(); break;
      case 0: throw new RuntimeException("An unexpected error occurred");
      case 3: throw new IllegalArgumentException(getLastErrorMessage());
      case 4: throw new IOException(getLastErrorMessage());
      case 10: throw new GenericException(getLastErrorMessage());
      case 12: throw new LicenseException(getLastErrorMessage());
      case 16: throw new CorruptException(getLastErrorMessage());
      case 21: throw new ProcessingException(getLastErrorMessage());
      }
    }
    // The result is a com.obbetra.pdf.Document written to outStream, not the image Document
    // passed in.
    return Document.createDynamicObject(result);
  }
  private native long convertNative(long handle, long imageHandle, com.obbetra.image.Document image, Stream outStream, long profileHandle, Profile profile, long outOptionsHandle, OutputOptions outOptions);
}
