package com.obbetra.pdf2image;

import com.obbetra.internal.NativeObject;

/**
 * Contains the parameters for creating an image.
 */
public abstract class ImageOptions extends NativeObject {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected ImageOptions(long handle) {
        // Abstract. Concrete option objects come from the subclass constructors or from
        // createDynamicObject.
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static ImageOptions createDynamicObject(long handle) {
        // Type codes 1 to 6 must match the native type codes. Any other code yields null rather
        // than an exception, so callers must handle a null result.
        switch (getType(handle)) {
            case 1:
                return FaxImageOptions.createDynamicObject(handle);
            case 2:
                return TiffJpegImageOptions.createDynamicObject(handle);
            case 3:
                return TiffLzwImageOptions.createDynamicObject(handle);
            case 4:
                return TiffFlateImageOptions.createDynamicObject(handle);
            case 5:
                return PngImageOptions.createDynamicObject(handle);
            case 6:
                return JpegImageOptions.createDynamicObject(handle);
            default:
                return null;
        }
    }

    /**
     * Gets the type code of the native object.
     * @param handle The native handle
     * @return The type code of the native object
     */
    private static native int getType(long handle);

}
