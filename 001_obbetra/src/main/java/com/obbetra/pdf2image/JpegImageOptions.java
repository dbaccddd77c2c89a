package com.obbetra.pdf2image;

/**
 * Options for the image result format JPEG.
 */
public class JpegImageOptions extends ImageOptions {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected JpegImageOptions(long handle) {
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static JpegImageOptions createDynamicObject(long handle) {
        return new JpegImageOptions(handle);
    }

    /**
     * Creates a new JPEG configuration object with default options.
     */
     public JpegImageOptions() {
        // newHelper runs before the wrapper exists because this(...) must come first.
        this(newHelper());
    }

    /**
     * Helper method for the public default constructor. 
     * Creates a new JPEG configuration object with default options.
     * @return A new, fully initialized object
     */
    private static long newHelper() {
        long result = newNative();
        // A zero handle means creation failed. Error code 0 yields a generic RuntimeException.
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
     * Creates a new JPEG configuration object with default options.
     * @return A handle for the new object
     */
    private static native long newNative();

    /**
     * Gets the color scheme that is used for the generated JPEG images.
     * @return The color scheme that is used for the generated JPEG images
     */
    public JpegColorSpace getColorSpace() {
        // Boxed Integer so the native side can report "not set" as null.
        Integer returnValue = getColorSpaceNative(this.getHandle());
        // Null with error code 0 means no color space is set, and null is returned. A nonzero code
        // throws.
        if (returnValue == null) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred, the value is not set
                    break;
                default:
                    throwLastRuntimeException();
            }
            return null;
        }
        else {
            return JpegColorSpace.fromValue(returnValue);
        }
    }

    /**
     * Gets the color scheme that is used for the generated JPEG images.
     * @return The color scheme that is used for the generated JPEG images
     */
    private native Integer getColorSpaceNative(long handle);

    /**
     * Sets the color scheme that is used for the generated JPEG images.
     * @param value The color scheme that is used for the generated JPEG images, or null
     */
    public void setColorSpace(JpegColorSpace value) {
        // Null is allowed here and clears the color space. The int slot gets 0, and isNull tells
        // the native side to ignore it.
        boolean returnValue = setColorSpaceNative(this.getHandle(), value == null ? 0 : value.getValue(), value == null);
        if (!returnValue) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }

    /**
     * Sets the color scheme that is used for the generated JPEG images.
     * @param value The color scheme that is used for the generated JPEG images
     * @param isNull Whether the color scheme is unset
     */
    private native boolean setColorSpaceNative(long handle, int value, boolean isNull);

    /**
     * Gets the quality of the generated JPEG images.
     * @return The quality of the generated JPEG images
     */
    public int getJpegQuality() {
        int returnValue = getJpegQualityNative(this.getHandle());
        // Zero is returned as a quality value when no error was recorded. Only a nonzero error
        // code turns it into a failure.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        return returnValue;
    }

    /**
     * Gets the quality of the generated JPEG images.
     * @return The quality of the generated JPEG images
     */
    private native int getJpegQualityNative(long handle);

    /**
     * Sets the quality of the generated JPEG images.
     * @param value The quality of the generated JPEG images
     */
    public void setJpegQuality(int value) {
        // There is no range check in Java. Values the native side rejects come back as code 3 and
        // become IllegalArgumentException.
        boolean returnValue = setJpegQualityNative(this.getHandle(), value);
        if (!returnValue) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                case 3:
                    throw new java.lang.IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
    }

    /**
     * Sets the quality of the generated JPEG images.
     * @param value The quality of the generated JPEG images
     */
    private native boolean setJpegQualityNative(long handle, int value);

}
