/*
 * Wraps a native signature-appearance object, reached through the handle kept by NativeObject, and
 * exposes its page number and the four edges of the field bounding box. Each accessor passes
 * getHandle() to a native method and treats a null, false or zero result as a possible failure. In
 * that case it consults getLastErrorCode: code 0 means no recorded error, 3 becomes
 * IllegalArgumentException, and other codes are rethrown through throwLastRuntimeException.
 * Lengths cross the native boundary as plain doubles taken from Length.getValue and come back
 * wrapped in new Length objects.
 */
package com.obbetra.sign;

///<summary>PDF signature appearance information.</summary>
public class Appearance extends com.obbetra.internal.NativeObject {
    /**
     * Adds no checks of its own and hands the handle straight to NativeObject.
     */
    protected Appearance(long handle) {
        super(handle);
    }

    /**
     * Wraps a handle that a native call already returned, as createFieldBoundingBox does, without
     * allocating anything natively.
     */
    public static Appearance createDynamicObject(long handle) {
        return new Appearance(handle);
    }

    ///<summary>Creates a field bounding box of the given size.</summary>
    public static Appearance createFieldBoundingBox(com.obbetra.geometry.units.Size size) {
        if (size == null)
            throw new IllegalArgumentException("Argument 'size' must not be null.", new NullPointerException("'size'"));

        // Call native method to create object
        long retVal = createFieldBoundingBoxNative(size.getWidthValue(), size.getHeightValue());
        // A zero handle with error code 0 means the native side failed without recording an error,
        // so a generic RuntimeException is thrown. Any other code is rethrown as recorded.
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }

        // Convert return value
        return Appearance.createDynamicObject(retVal);
    }

    ///<summary>Specifies the page number.</summary>
    public Integer getPageNumber() {
        // Call native method
        Integer retVal = getPageNumberNative(getHandle());
        // A null result is not always an error. With error code 0 the switch falls through to
        // break and null is returned to the caller, while any other code throws first.
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        return retVal;
    }

    ///<summary>Specifies the page number.</summary>
    public void setPageNumber(Integer value) {
        // The Integer is forwarded as is, including null. Unlike the getters, a false result with
        // error code 0 still throws, because the setter has no way to report failure other than an
        // exception.
        if (!setPageNumberNative(getHandle(), value))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    ///<summary>Specifies the top position of the field bounding box.</summary>
    public com.obbetra.geometry.units.Length getTop() {
        // Call native method
        Double retVal = getTopNative(getHandle());
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return (retVal != null) ? new com.obbetra.geometry.units.Length(retVal) : null;
    }

    ///<summary>Specifies the top position of the field bounding box.</summary>
    public void setTop(com.obbetra.geometry.units.Length value) {
        // A null Length becomes a null Double, so null is forwarded rather than rejected. Error
        // code 3 turns the native error message into an IllegalArgumentException. The right,
        // bottom and left setters follow the same pattern.
        if (!setTopNative(getHandle(), (value != null) ? (Double)value.getValue() : (Double)null))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 3: // IllegalArgument
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    ///<summary>Specifies the right position of the field bounding box.</summary>
    public com.obbetra.geometry.units.Length getRight() {
        // Call native method
        Double retVal = getRightNative(getHandle());
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return (retVal != null) ? new com.obbetra.geometry.units.Length(retVal) : null;
    }

    ///<summary>Specifies the right position of the field bounding box.</summary>
    public void setRight(com.obbetra.geometry.units.Length value) {
        if (!setRightNative(getHandle(), (value != null) ? (Double)value.getValue() : (Double)null))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 3: // IllegalArgument
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    ///<summary>Specifies the bottom position of the field bounding box.</summary>
    public com.obbetra.geometry.units.Length getBottom() {
        // Call native method
        Double retVal = getBottomNative(getHandle());
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return (retVal != null) ? new com.obbetra.geometry.units.Length(retVal) : null;
    }

    ///<summary>Specifies the bottom position of the field bounding box.</summary>
    public void setBottom(com.obbetra.geometry.units.Length value) {
        if (!setBottomNative(getHandle(), (value != null) ? (Double)value.getValue() : (Double)null))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 3: // IllegalArgument
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    ///<summary>Specifies the left position of the field bounding box.</summary>
    public com.obbetra.geometry.units.Length getLeft() {
        // Call native method
        Double retVal = getLeftNative(getHandle());
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return (retVal != null) ? new com.obbetra.geometry.units.Length(retVal) : null;
    }

    ///<summary>Specifies the left position of the field bounding box.</summary>
    public void setLeft(com.obbetra.geometry.units.Length value) {
        if (!setLeftNative(getHandle(), (value != null) ? (Double)value.getValue() : (Double)null))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 3: // IllegalArgument
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    /**
     * Returns 0 when creation fails, and the caller then reads the last error code.
     */
    private static native long createFieldBoundingBoxNative(double width, double height);

    /**
     * The getters return boxed values so that null can stand for either a result without a value
     * or a failure, which getLastErrorCode tells apart.
     */
    private native Integer getPageNumberNative(long handle);

    /**
     * Each setter reports success as true and failure as false.
     */
    private native boolean setPageNumberNative(long handle, Integer value);

    private native Double getTopNative(long handle);

    private native boolean setTopNative(long handle, Double value);

    private native Double getRightNative(long handle);

    private native boolean setRightNative(long handle, Double value);

    private native Double getBottomNative(long handle);

    private native boolean setBottomNative(long handle, Double value);

    private native Double getLeftNative(long handle);

    private native boolean setLeftNative(long handle, Double value);

}
