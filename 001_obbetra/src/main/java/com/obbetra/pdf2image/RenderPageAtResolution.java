package com.obbetra.pdf2image;

import com.obbetra.geometry.units.Resolution;

/**
 * The page of the document is rendered at a user-defined resolution.
 */
public class RenderPageAtResolution extends ImageSectionMapping {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected RenderPageAtResolution(long handle) {
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static RenderPageAtResolution createDynamicObject(long handle) {
        return new RenderPageAtResolution(handle);
    }

    /**
     * Constructs an object that uses the specified resolution for the image.
     * @param resolution The resolution for the image in pixel per inch
     */
     public RenderPageAtResolution(Resolution resolution) {
        // The handle is made in newHelper because this(...) must come first.
        this(newHelper(resolution));
    }

    /**
     * Helper method for the public constructor. 
     * Constructs an object that uses the specified resolution for the image.
     * @param resolution The resolution for the image in pixel per inch
     * @return A new, fully initialized object
     */
    private static long newHelper(Resolution resolution) {
        // Checked before the DPI values are read, so a null gives IllegalArgumentException naming
        // the argument.
        if (resolution == null) {
            throw new IllegalArgumentException("Argument 'resolution' must not be null.", new NullPointerException("'resolution'"));
        }
        // Both axes are passed separately, so horizontal and vertical resolution may differ, for
        // example 300 by 150.
        long result = newNative(resolution.getXDpi(), resolution.getYDpi());
        if (result == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new java.lang.RuntimeException("An unexpected error occurred");
                // Code 3 means the native side rejected the DPI values.
                case 3:
                    throw new java.lang.IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
        return result;
    }

    /**
     * Constructs an object that uses the specified resolution for the image.
     * @param xDpi The horizontal resolution
     * @param yDpi The vertical resolution
     * @return A handle for the new object
     */
    private static native long newNative(double xDpi, double yDpi);

    /**
     * Gets the resolution for the image in pixel per inch.
     * @return The resolution for the image in pixel per inch
     */
    public Resolution getResolution() {
        Resolution returnValue = getResolutionNative(this.getHandle());
        // A null resolution always counts as a failure, because the resolution has no unset state.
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
     * Gets the resolution for the image in pixel per inch.
     * @return The resolution for the image in pixel per inch
     */
    private native Resolution getResolutionNative(long handle);

    /**
     * Sets the resolution for the image in pixel per inch.
     * @param value The resolution for the image in pixel per inch
     */
    public void setResolution(Resolution value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // Sent as two doubles, as in the constructor.
        boolean returnValue = setResolutionNative(this.getHandle(), value.getXDpi(), value.getYDpi());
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
     * Sets the resolution for the image in pixel per inch.
     * @param xDpi The horizontal resolution
     * @param yDpi The vertical resolution
     */
    private native boolean setResolutionNative(long handle, double xDpi, double yDpi);

}
