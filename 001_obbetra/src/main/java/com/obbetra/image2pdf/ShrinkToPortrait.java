package com.obbetra.image2pdf;

/** Shrinks the document into a portrait layout and adds margins to the pages. */
public class ShrinkToPortrait extends com.obbetra.image2pdf.ImageMapping {

    /**
     * Wraps an existing native helper handle. The public constructor and createDynamicObject both
     * come through here.
     */
    protected ShrinkToPortrait(long helper) {
        super(helper);
    }

    /**
     * Wraps a handle that already exists instead of creating a new native object, for use by
     * factory dispatch.
     */
    public static ShrinkToPortrait createDynamicObject(long helper) {
        return new ShrinkToPortrait(helper);
    }

    /**
     * Creates an image mapping that will shrink to portrait.
     */
    public ShrinkToPortrait() {
        this(newHelper());
    }

    /**
     * A zero handle means creation failed. Error code 0 at that point means no reason was
     * recorded, so a generic exception is thrown. Any other code is rethrown as its mapped
     * unchecked exception, and that call never returns because the code is nonzero.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
        return handle;
    }

    /** Gets the page size of the resulting document. */
    public com.obbetra.geometry.units.Size getPageSize() {
        // The last error code is per thread, so it must be read right after the native call on the
        // same thread.
        com.obbetra.geometry.units.Size size = getPageSizeNative(getHandle());
        if (size == null) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
        return size;
    }

    /** Sets the page size of the resulting document. */
    public void setPageSize(com.obbetra.geometry.units.Size value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.",
                    new NullPointerException("'value'"));
        }
        // Only the numeric values are passed across, width first and then height.
        if (!setPageSizeNative(getHandle(), value.getWidthValue(), value.getHeightValue())) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            // Code 3 means the native side rejected the size, and it is reported as an argument
            // error.
            case 3: throw new IllegalArgumentException(getLastErrorMessage());
            default: throwLastRuntimeException();
            }
        }
    }

    /** Gets the page margin of the resulting document. */
    public com.obbetra.geometry.units.Margin getPageMargin() {
        com.obbetra.geometry.units.Margin margin = getPageMarginNative(getHandle());
        if (margin == null) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
        return margin;
    }

    /** Sets the page margin of the resulting document. */
    public void setPageMargin(com.obbetra.geometry.units.Margin value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.",
                    new NullPointerException("'value'"));
        }
        // The native call takes the sides in the order left, bottom, right, top. This is not the
        // order of the getters' usual listing, so keep it.
        if (!setPageMarginNative(getHandle(), value.getLeftValue(),
                                 value.getBottomValue(), value.getRightValue(),
                                 value.getTopValue())) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            case 3: throw new IllegalArgumentException(getLastErrorMessage());
            default: throwLastRuntimeException();
            }
        }
    }

    /** Creates a native helper object. */
    private static native long newNative();

    /**
     * Gets the page size of the resulting document.
     * @param handle the object's native handle
     */
    private native com.obbetra.geometry.units.Size getPageSizeNative(long handle);

    /**
     * Sets the page size of the resulting document.
     * @param handle the object's native handle
     */
    private native boolean setPageSizeNative(long handle, double width,
                                                     double height);

    /**
     * Gets the page margin of the resulting document.
     * @param handle the object's native handle
     */
    private native com.obbetra.geometry.units.Margin getPageMarginNative(long handle);

    /**
     * Sets the page margin of the resulting document.
     * @param handle the object's native handle
     */
    private native boolean setPageMarginNative(long handle, double left,
                                                       double bottom,
                                                       double right,
                                                       double top);


}
