package com.obbetra.pdf2image;

/**
 * Options for the image result format FAX.
 */
public class FaxImageOptions extends ImageOptions {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected FaxImageOptions(long handle) {
        // Reached through ImageOptions.createDynamicObject for type code 1, or directly with a
        // known handle.
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static FaxImageOptions createDynamicObject(long handle) {
        return new FaxImageOptions(handle);
    }

    /**
     * Gets the vertical resolution of the fax.
     * @return The vertical resolution of the fax
     */
    public FaxVerticalResolution getVerticalResolution() {
        int returnValue = getVerticalResolutionNative(this.getHandle());
        // Zero marks a failure only together with a nonzero error code. Otherwise the value goes
        // on to fromValue.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        return FaxVerticalResolution.fromValue(returnValue);
    }

    /**
     * Gets the vertical resolution of the fax.
     * @return The vertical resolution of the fax
     */
    private native int getVerticalResolutionNative(long handle);

    /**
     * Sets the vertical resolution of the fax.
     * @param value The vertical resolution of the fax
     */
    public void setVerticalResolution(FaxVerticalResolution value) {
        // Null is rejected in Java because the native setter takes a plain int code with no unset
        // flag.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        boolean returnValue = setVerticalResolutionNative(this.getHandle(), value.getValue());
        // A false result always throws. Without a recorded error code, a generic RuntimeException
        // is raised.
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
     * Sets the vertical resolution of the fax.
     * @param value The vertical resolution of the fax
     */
    private native boolean setVerticalResolutionNative(long handle, int value);

    /**
     * Gets the compression type that is used for conversion.
     * @return The compression type that is used for conversion
     */
    public TiffBitonalCompressionType getCompression() {
        int returnValue = getCompressionNative(this.getHandle());
        // Same zero-as-failure convention as the vertical resolution getter.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        return TiffBitonalCompressionType.fromValue(returnValue);
    }

    /**
     * Gets the compression type that is used for conversion.
     * @return The compression type that is used for conversion
     */
    private native int getCompressionNative(long handle);

    /**
     * Sets the compression type that is used for conversion.
     * @param value The compression type that is used for conversion
     */
    public void setCompression(TiffBitonalCompressionType value) {
        // Only G3 and G4 exist, so the native side receives code 1 or 2.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        boolean returnValue = setCompressionNative(this.getHandle(), value.getValue());
        // Failure handling matches setVerticalResolution.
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
     * Sets the compression type that is used for conversion.
     * @param value The compression type that is used for conversion
     */
    private native boolean setCompressionNative(long handle, int value);

}
