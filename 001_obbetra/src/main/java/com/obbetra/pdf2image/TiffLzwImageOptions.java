package com.obbetra.pdf2image;

/**
 * Image options for TIFF output with LZW compression. Every property is stored in the native
 * object behind the handle, not in Java fields.
 */
public class TiffLzwImageOptions extends ImageOptions {

    protected TiffLzwImageOptions(long handle) {
        super(handle);
    }

    /**
     * Wraps an existing native handle as is, with no check for zero.
     */
    public static TiffLzwImageOptions createDynamicObject(long handle) {
        return new TiffLzwImageOptions(handle);
    }

    /**
     * Creates an instance of TiffLzwImageOptions with default values.
     */
    public TiffLzwImageOptions() {
        this(newHelper());
    }

    /**
     * Allocates the native object. A zero handle always counts as failure, so error code 0 still
     * raises an exception instead of returning 0.
     */
    private static long newHelper()  {
        long result = newNative();
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return result;
    }

    /**
     * Determines the background color which should be used to render a transparent
     * page to a page image.
     *
     * @return The background color which should be used to render a transparent page to a
     * page image.
     */
    public BackgroundType getBackground() {
        int result = getBackgroundNative(getHandle());
        // Zero can also be a valid enum value, so it counts as failure only when the last error
        // code is non-zero.
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                break;
                default:
                throwLastRuntimeException();
            }
        }
        return BackgroundType.fromValue(result);
    }

    /**
     * Determines the background color which should be used to render a transparent
     * page to a page image.
     *
     * @param value The background color which should be used to render a transparent page to a
     * page image.
     */
    public void setBackground(BackgroundType value) {
        // Null is rejected before the native call because it has no enum value to pass.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        boolean result = setBackgroundNative(getHandle(), value.getValue());
        if (!result) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
    }

    /**
     * Returns the color space.
     *
     * @return The color space used for rendering, or null if none is set.
     */
    public ColorSpace getColorSpace() {
        Integer result = getColorSpaceNative(getHandle());
        // Null with error code 0 means no color space is set. Null with any other code is a
        // failure.
        if (result == null) {
            switch(getLastErrorCode()) {
                case 0:
                break;
                default:
                throwLastRuntimeException();
            }
            return null;
        } else {
            return ColorSpace.fromValue(result.intValue());
        }
    }

    /**
     * Sets the color space used for rendering.
     *
     * @param value The color space used for rendering, or null to unset it.
     */
    public void setColorSpace(ColorSpace value) {
        // Null is sent as 0 plus the isNull flag, so unsetting stays distinct from setting a color
        // space whose value is 0.
        boolean result = setColorSpaceNative(getHandle(), ((value == null) ? 0 : value.getValue()), (value == null));
        if (!result) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
    }

    private static native long newNative();

    private native int getBackgroundNative(long handle);

    private native boolean setBackgroundNative(long handle, int value);

    private native Integer getColorSpaceNative(long handle);

    private native boolean setColorSpaceNative(long handle, int value, boolean isNull);

}
