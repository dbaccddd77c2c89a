package com.obbetra.pdf2image.profiles;

import com.obbetra.pdf2image.ImageOptions;
import com.obbetra.pdf2image.RenderPageAtResolution;

/**
 * Represents a profile describing the settings for rendering pdf pages for archival applications.
 */
public class Archive extends Profile {

    protected Archive(long handle) {
        super(handle);
    }

    /**
     * Wraps an existing native handle as is. Profile.createDynamicObject calls this for type tag
     * 2.
     */
    public static Archive createDynamicObject(long handle) {
        return new Archive(handle);
    }

    /**
     * Creates an instance of Archive with default values.
     */
    public Archive() {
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
     * Returns the settings required for rendering to an image format.
     *
     * @return Image conversion settings
     */
    public ImageOptions getImageOptions() {
        long result = getImageOptionsNative(getHandle());
        // A zero handle is never wrapped. It is always reported as an error.
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return ImageOptions.createDynamicObject(result);
    }

    /**
     * Sets the settings required for rendering to an image format.
     *
     * @param value Image conversion settings
     */
    public void setImageOptions(ImageOptions value) {
        // Checked first so that getHandle(value) is never called with null.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // The native setter receives both the options handle and the Java object itself.
        boolean result = setImageOptionsNative(getHandle(), getHandle(value), value);
        if (!result) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                // Error code 3 means the native side refused the value. It is reported as
                // IllegalArgumentException with the native message.
                case 3:
                throw new IllegalArgumentException(getLastErrorMessage());
                default:
                throwLastRuntimeException();
            }
        }
    }

    /**
     * Returns the mapping for rendering pages of a document to image sections.
     *
     * @return Mapping of document pages to image sections
     */
    public RenderPageAtResolution getImageSectionMapping() {
        // There is no setter for the mapping here, so its type stays RenderPageAtResolution.
        long result = getImageSectionMappingNative(getHandle());
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return RenderPageAtResolution.createDynamicObject(result);
    }

    private static native long newNative();

    private native long getImageOptionsNative(long handle);

    private native boolean setImageOptionsNative(long handle, long valueHandle, ImageOptions value);

    private native long getImageSectionMappingNative(long handle);

}
