package com.obbetra.pdf2image;

import com.obbetra.internal.NativeObject;

/**
 * Options for rendering the content of PDF documents to an image.
 */
public class ContentOptions extends NativeObject {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected ContentOptions(long handle) {
        // Wraps an existing native handle. No native object is created here.
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static ContentOptions createDynamicObject(long handle) {
        return new ContentOptions(handle);
    }

    /**
     * Gets the method how annotations are treated.
     * @return The method how annotations are treated
     */
    public AnnotationOptions getAnnotations() {
        int returnValue = getAnnotationsNative(this.getHandle());
        // 0 is the native failure marker, but it counts as an error only when an error code was
        // also recorded.
        if (returnValue == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    // No error occurred
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        return AnnotationOptions.fromValue(returnValue);
    }

    /**
     * Gets the method how annotations are treated.
     * @return The method how annotations are treated
     */
    private native int getAnnotationsNative(long handle);

    /**
     * Sets the method how annotations are treated.
     * @param value The method how annotations are treated
     */
    public void setAnnotations(AnnotationOptions value) {
        // Checked in Java so a null is reported with the argument name before any native call.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        boolean returnValue = setAnnotationsNative(this.getHandle(), value.getValue());
        // A false result always throws. With no recorded error code, a generic RuntimeException is
        // used.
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
     * Sets the method how annotations are treated.
     * @param value The method how annotations are treated
     */
    private native boolean setAnnotationsNative(long handle, int value);

}
