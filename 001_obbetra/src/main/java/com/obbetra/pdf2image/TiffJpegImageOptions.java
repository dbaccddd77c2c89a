package com.obbetra.pdf2image;

/**
 * Image options for TIFF output with JPEG compression: the quality and a JPEG-specific color
 * space.
 */
public class TiffJpegImageOptions extends ImageOptions {

    protected TiffJpegImageOptions(long handle) {
        super(handle);
    }

    /**
     * Wraps an existing native handle as is, with no check for zero.
     */
    public static TiffJpegImageOptions createDynamicObject(long handle) {
        return new TiffJpegImageOptions(handle);
    }

    /**
     * Creates an instance of TiffJpegImageOptions with default values.
     */
    public TiffJpegImageOptions() {
        this(newHelper());
    }

    /**
     * Allocates the native object. A zero handle always counts as failure, even when the error
     * code is 0.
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
     * Determines the JPEG quality which should be used for TIFF compressions with the JPEG algorithm.
     *
     * @return The JPEG quality which should be used for TIFF compressions with the JPEG algorithm.
     */
    public int getJpegQuality() {
        int result = getJpegQualityNative(getHandle());
        // A quality of 0 is returned unchanged when the error code is 0. Only a non-zero code
        // makes it a failure.
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                break;
                default:
                throwLastRuntimeException();
            }
        }
        return result;
    }

    /**
     * Determines the JPEG quality which should be used for TIFF compressions with the JPEG algorithm.
     *
     * @param value The JPEG quality which should be used for TIFF compressions with the JPEG algorithm.
     */
    public void setJpegQuality(int value) {
        // No range check is done here. Error code 3 from the native setter surfaces as
        // IllegalArgumentException with the native message.
        boolean result = setJpegQualityNative(getHandle(), value);
        if (!result) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                case 3:
                throw new IllegalArgumentException(getLastErrorMessage());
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
    public JpegColorSpace getColorSpace() {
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
            return JpegColorSpace.fromValue(result.intValue());
        }
    }

    /**
     * Sets the color space used for rendering.
     *
     * @param value The color space used for rendering, or null to unset it.
     */
    public void setColorSpace(JpegColorSpace value) {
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

    private native int getJpegQualityNative(long handle);

    private native boolean setJpegQualityNative(long handle, int value);

    private native Integer getColorSpaceNative(long handle);

    private native boolean setColorSpaceNative(long handle, int value, boolean isNull);

}
