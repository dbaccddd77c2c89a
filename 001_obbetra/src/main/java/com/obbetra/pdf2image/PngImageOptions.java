package com.obbetra.pdf2image;

/**
 * Options for the image result format PNG.
 */
public class PngImageOptions extends ImageOptions {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected PngImageOptions(long handle) {
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static PngImageOptions createDynamicObject(long handle) {
        return new PngImageOptions(handle);
    }

    /**
     * Creates a new PNG configuration object with default options.
     */
     public PngImageOptions() {
        // The handle is made by newHelper first because this(...) must be the constructor's first
        // statement.
        this(newHelper());
    }

    /**
     * Helper method for the public default constructor. 
     * Creates a new PNG configuration object with default options.
     * @return A new, fully initialized object
     */
    private static long newHelper() {
        long result = newNative();
        // A zero handle is a creation failure. With no recorded code, a generic RuntimeException
        // is thrown.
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
     * Creates a new PNG configuration object with default options.
     * @return A handle for the new object
     */
    private static native long newNative();

    /**
     * Gets the type of how the background of the page is filled.
     * @return The type of how the background of the page is filled
     */
    public BackgroundType getBackground() {
        int returnValue = getBackgroundNative(this.getHandle());
        // 0 counts as a failure only if an error code was recorded. Otherwise the value is mapped
        // by fromValue.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        return BackgroundType.fromValue(returnValue);
    }

    /**
     * Gets the type of how the background of the page is filled.
     * @return The type of how the background of the page is filled
     */
    private native int getBackgroundNative(long handle);

    /**
     * Sets the type of how the background of the page is filled.
     * @param value The type of how the background of the page is filled
     */
    public void setBackground(BackgroundType value) {
        // Unlike the JPEG color space, the background has no unset state, so null is rejected.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        boolean returnValue = setBackgroundNative(this.getHandle(), value.getValue());
        // A false result always throws. Error code 0 gives a generic RuntimeException.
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
     * Sets the type of how the background of the page is filled.
     * @param value The type of how the background of the page is filled
     */
    private native boolean setBackgroundNative(long handle, int value);

    /**
     * Gets the color scheme that is used for the generated PNG images.
     * @return The color scheme that is used for the generated PNG images
     */
    public PngColorSpace getColorSpace() {
        int returnValue = getColorSpaceNative(this.getHandle());
        // Same zero convention as getBackground.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        return PngColorSpace.fromValue(returnValue);
    }

    /**
     * Gets the color scheme that is used for the generated PNG images.
     * @return The color scheme that is used for the generated PNG images
     */
    private native int getColorSpaceNative(long handle);

    /**
     * Sets the color scheme that is used for the generated PNG images.
     * @param value The color scheme that is used for the generated PNG images
     */
    public void setColorSpace(PngColorSpace value) {
        // Null is rejected because the native setter takes only an int code with no unset flag.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        boolean returnValue = setColorSpaceNative(this.getHandle(), value.getValue());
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
     * Sets the color scheme that is used for the generated PNG images.
     * @param value The color scheme that is used for the generated PNG images
     */
    private native boolean setColorSpaceNative(long handle, int value);

}
