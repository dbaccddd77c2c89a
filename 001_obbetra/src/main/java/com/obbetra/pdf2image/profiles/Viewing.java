package com.obbetra.pdf2image.profiles;

import com.obbetra.pdf2image.ImageOptions;
import com.obbetra.pdf2image.ImageSectionMapping;

/**
 * Represents a profile describing the settings for rendering pdf pages for viewing applications.
 */
public class Viewing extends Profile {

    protected Viewing(long handle) {
        super(handle);
    }

    /**
     * Wraps an existing native handle as is. Profile.createDynamicObject calls this for type tag
     * 3.
     */
    public static Viewing createDynamicObject(long handle) {
        return new Viewing(handle);
    }

    /**
     * Creates an instance of Viewing with default values.
     */
    public Viewing() {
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
                // Error code 3 means the native side refused the options. It is reported as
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
    public ImageSectionMapping getImageSectionMapping() {
        // Unlike Archive and Fax, this profile returns the general ImageSectionMapping type, which
        // can also be replaced.
        long result = getImageSectionMappingNative(getHandle());
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return ImageSectionMapping.createDynamicObject(result);
    }

    /**
     * Sets the mapping for rendering pages of a document to image sections.
     *
     * @param value Mapping of document pages to image sections
     */
    public void setImageSectionMapping(ImageSectionMapping value) {
        // Checked first so that getHandle(value) is never called with null.
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        // As with the image options, both the handle and the Java object are passed to the native
        // setter.
        boolean result = setImageSectionMappingNative(getHandle(), getHandle(value), value);
        if (!result) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                // A mapping the native side rejects comes back as error code 3 and becomes
                // IllegalArgumentException.
                case 3:
                throw new IllegalArgumentException(getLastErrorMessage());
                default:
                throwLastRuntimeException();
            }
        }
    }

    private static native long newNative();

    private native long getImageOptionsNative(long handle);

    private native boolean setImageOptionsNative(long handle, long valueHandle, ImageOptions value);

    private native long getImageSectionMappingNative(long handle);

    private native boolean setImageSectionMappingNative(long handle, long valueHandle, ImageSectionMapping value);

}
