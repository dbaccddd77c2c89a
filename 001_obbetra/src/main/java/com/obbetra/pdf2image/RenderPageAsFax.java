package com.obbetra.pdf2image;

/**
 * The image is rendered according to the parameters specified by the fax standard.
 */
public class RenderPageAsFax extends ImageSectionMapping {
    /**
     * Protected constructor for internal use only.
     * @param handle The native handle of the object
     */
    protected RenderPageAsFax(long handle) {
        // This class has no settings of its own. It is reached for type code 1 in
        // ImageSectionMapping.createDynamicObject.
        super(handle);
    }

    /**
     * Creates an object from the specified native handle.
     * @param handle The native handle
     * @return The new object, an object of the child class that matches the handle
     */
    public static RenderPageAsFax createDynamicObject(long handle) {
        return new RenderPageAsFax(handle);
    }

}
