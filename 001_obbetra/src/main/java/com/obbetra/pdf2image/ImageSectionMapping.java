package com.obbetra.pdf2image;

import com.obbetra.internal.NativeObject;

/**
 * Contains the parameters for the image generation.
 */
public abstract class ImageSectionMapping extends NativeObject {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected ImageSectionMapping(long handle) {
        // Abstract. Only the three subclasses selected in createDynamicObject are produced from
        // handles.
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static ImageSectionMapping createDynamicObject(long handle) {
        // Codes 1 to 3 select the concrete mapping. An unknown code returns null rather than
        // throwing, so callers must check.
        switch (getType(handle)) {
            case 1:
                return RenderPageAsFax.createDynamicObject(handle);
            case 2:
                return RenderPageAtResolution.createDynamicObject(handle);
            case 3:
                return RenderPageToMaxImageSize.createDynamicObject(handle);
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
