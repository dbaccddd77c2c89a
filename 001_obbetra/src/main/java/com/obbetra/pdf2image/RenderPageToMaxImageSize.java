package com.obbetra.pdf2image;

import com.obbetra.geometry.integer.Size;

/**
 * The page of the document is rendered according to the user-defined maximum image size.
 */
public class RenderPageToMaxImageSize extends ImageSectionMapping {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected RenderPageToMaxImageSize(long handle) {
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static RenderPageToMaxImageSize createDynamicObject(long handle) {
        return new RenderPageToMaxImageSize(handle);
    }

    /**
     * Constructs a new image mapping object that renders the image with the largest size that still fits into the specified size.
     * @param size The size of the image
     */
     public RenderPageToMaxImageSize(Size size) {
        // The handle is created first in newHelper, as this(...) must lead the constructor.
        this(newHelper(size));
    }

    /**
     * Helper method for the public constructor. 
     * Constructs a new image mapping object that renders the image with the largest size that still fits into the specified size.
     * @param size The size of the image
     * @return A new, fully initialized object
     */
    private static long newHelper(Size size) {
        // Null is reported before width and height are read.
        if (size == null) {
            throw new IllegalArgumentException("Argument 'size' must not be null.", new NullPointerException("'size'"));
        }
        // Width and height are the bounds the rendered image must fit. For a bound of 800 by 600,
        // the output stays within both limits.
        long result = newNative(size.getWidth(), size.getHeight());
        if (result == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                // Code 3 means the native side rejected the width or height.
                case 3:
                    throw new java.lang.IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
        return result;
    }

    /**
     * Constructs a new image mapping object that renders the image with the largest size that still fits into the specified size.
     * @param width The width of the image
     * @param height The height of the image
     * @return A handle for the new object
     */
    private static native long newNative(int width, int height);

    /**
     * Gets the image size defined by the user-defined maximum image size.
     * @return The image size defined by the user-defined maximum image size
     */
    public Size getSize() {
        Size returnValue = getSizeNative(this.getHandle());
        // Null always counts as a failure, because the size has no unset state.
        if (returnValue == null) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
        return returnValue;
    }

    /**
     * Gets the image size defined by the user-defined maximum image size.
     * @return The image size defined by the user-defined maximum image size
     */
    private native Size getSizeNative(long handle);

    /**
     * Sets the image size defined by the user-defined maximum image size.
     * @param value The image size defined by the user-defined maximum image size
     */
    public void setSize(Size value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Values are checked as in the constructor. Code 3 becomes IllegalArgumentException.
        boolean returnValue = setSizeNative(this.getHandle(), value.getWidth(), value.getHeight());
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
     * Sets the image size defined by the user-defined maximum image size.
     * @param width The width of the image
     * @param height The height of the image
     */
    private native boolean setSizeNative(long handle, int width, int height);

}
