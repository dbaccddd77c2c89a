package com.obbetra.pdf2image;

import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.image.MultiPageDocument;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf2image.profiles.Profile;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Class that renders PDF documents to images.
 */
public class Converter extends NativeObject {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected Converter(long handle) {
        // Wraps an existing native handle. The public constructor obtains a fresh one through
        // newHelper.
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static Converter createDynamicObject(long handle) {
        return new Converter(handle);
    }

    /**
     * Creates a new converter instance.
     */
     public Converter() {
        // this(...) must be the first statement, so the native object is created in a static
        // helper before the wrapper exists.
        this(newHelper());
    }

    /**
     * Helper method for the public default constructor. 
     * Creates a new converter instance.
     * @return A new, fully initialized object
     */
    private static long newHelper() {
        long result = newNative();
        // A zero handle means creation failed. Error code 0 still throws, since no other cause was
        // recorded.
        if (result == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
        return result;
    }

    /**
     * Creates a new converter instance.
     * @return A handle for the new object
     */
    private static native long newNative();

    /**
     * Renders a PDF document to an image file.
     * @param inDoc The PDF document to render
     * @param outStream The output stream of the image file
     * @param profile Contains the configuration of the conversion
     * @return A document containing the images
     * @exception IOException Writing to the output stream failed.
     * @exception GenericException The document is not a legal PDF document
     * @exception LicenseException A license error occurred
     * @exception UnsupportedFeatureException A basic feature of the format is not supported.
     * @exception ProcessingException Conversion of the PDF file failed.
     */
    public MultiPageDocument convertDocument(Document inDoc, Stream outStream, Profile profile) throws java.io.IOException, GenericException, LicenseException, UnsupportedFeatureException, ProcessingException {
        // All three arguments are checked here so a null surfaces as IllegalArgumentException
        // naming the argument, before any handle is read.
        if (inDoc == null) {
            throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        }
        if (outStream == null) {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        }
        if (profile == null) {
            throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
        }
        // The native call receives each input both as its handle and as the Java object.
        long returnValue = convertDocumentNative(this.getHandle(), getHandle(inDoc), inDoc, outStream, getHandle(profile), profile);
        // Zero means no result document was produced, and the recorded error code selects the
        // exception type.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                // Native error codes map as follows: 3 bad argument, 2 invalid state, 4 stream
                // write failure, 12 license, 21 processing, 19 unsupported feature, 10 not a legal
                // PDF. Codes not listed go to throwLastRuntimeException.
                case 3:
                    throw new java.lang.IllegalArgumentException(getLastErrorMessage());
                case 2:
                    throw new java.lang.IllegalStateException(getLastErrorMessage());
                case 4:
                    throw new java.io.IOException(getLastErrorMessage());
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                case 21:
                    throw new ProcessingException(getLastErrorMessage());
                case 19:
                    throw new UnsupportedFeatureException(getLastErrorMessage());
                case 10:
                    throw new GenericException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
        // The result wraps a handle created by the native side. The image data itself is written
        // to outStream.
        return MultiPageDocument.createDynamicObject(returnValue);
    }

    /**
     * Renders a PDF document to an image file.
     * @param inDoc The PDF document to render
     * @param outStream The output stream of the image file
     * @param profile Contains the configuration of the conversion
     * @return A handle for the document containing the images
     */
    private native long convertDocumentNative(long handle, long inDocHandle, Document inDoc, Stream outStream, long profileHandle, Profile profile);

    /**
     * Renders a specified page of a PDF document to an image.
     * @param inDoc The PDF document to render
     * @param outStream The output stream of the image file
     * @param profile Contains the configuration of the conversion
     * @param pageIndex The index of the page to convert
     * @return A document containing the image of the page
     * @exception IOException Writing to the output stream failed.
     * @exception GenericException The document is not a legal PDF document
     * @exception LicenseException A license error occurred
     * @exception UnsupportedFeatureException A basic feature of the format is not supported.
     * @exception ProcessingException Conversion of the PDF file failed.
     */
    public com.obbetra.image.Document convertPage(Document inDoc, Stream outStream, Profile profile, int pageIndex) throws java.io.IOException, GenericException, LicenseException, UnsupportedFeatureException, ProcessingException {
        // Same argument checks as convertDocument. pageIndex is not checked here, so an
        // out-of-range value is left to the native side.
        if (inDoc == null) {
            throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        }
        if (outStream == null) {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.", new NullPointerException("'outStream'"));
        }
        if (profile == null) {
            throw new IllegalArgumentException("Argument 'profile' must not be null.", new NullPointerException("'profile'"));
        }
        long returnValue = convertPageNative(this.getHandle(), getHandle(inDoc), inDoc, outStream, getHandle(profile), profile, pageIndex);
        // Error codes map as in convertDocument. Code 2 has no case of its own and is handled by
        // the default branch.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                case 3:
                    throw new java.lang.IllegalArgumentException(getLastErrorMessage());
                case 4:
                    throw new java.io.IOException(getLastErrorMessage());
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                case 21:
                    throw new ProcessingException(getLastErrorMessage());
                case 19:
                    throw new UnsupportedFeatureException(getLastErrorMessage());
                case 10:
                    throw new GenericException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
        return com.obbetra.image.Document.createDynamicObject(returnValue);
    }

    /**
     * Renders a specified page of a PDF document to an image.
     * @param inDoc The PDF document to render
     * @param outStream The output stream of the image file
     * @param profile Contains the configuration of the conversion
     * @param pageIndex The index of the page to convert
     * @return A handle for the document containing the image of the page
     */
    private native long convertPageNative(long handle, long inDocHandle, Document inDoc, Stream outStream, long profileHandle, Profile profile, int pageIndex);

}
