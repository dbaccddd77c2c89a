package com.obbetra.pdf2image.profiles;

import com.obbetra.pdf2image.FaxImageOptions;
import com.obbetra.pdf2image.RenderPageAsFax;

/**
 * Represents a profile describing the settings for rendering pdf pages for Fax applications.
 */
public class Fax extends Profile {

    protected Fax(long handle) {
        super(handle);
    }

    /**
     * Wraps an existing native handle as is. Profile.createDynamicObject calls this for type tag
     * 1.
     */
    public static Fax createDynamicObject(long handle) {
        return new Fax(handle);
    }

    /**
     * Creates an instance of Fax with default values.
     */
    public Fax() {
        this(newHelper());
    }

    /**
     * Allocates the native profile. A zero handle always counts as failure, even when the error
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
     * Returns the settings required for rendering to a fax image.
     *
     * @return Image conversion settings
     */
    public FaxImageOptions getImageOptions() {
        // Fax offers no setter, so the options object cannot be replaced and is always
        // FaxImageOptions.
        long result = getImageOptionsNative(getHandle());
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return FaxImageOptions.createDynamicObject(result);
    }

    /**
     * Returns the mapping for rendering pages of a document to image sections.
     *
     * @return Mapping of document pages to image sections
     */
    public RenderPageAsFax getImageSectionMapping() {
        // The mapping also has no setter and is always RenderPageAsFax. A zero handle is reported
        // as an error.
        long result = getImageSectionMappingNative(getHandle());
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return RenderPageAsFax.createDynamicObject(result);
    }

    private static native long newNative();

    private native long getImageOptionsNative(long handle);

    private native long getImageSectionMappingNative(long handle);

}
