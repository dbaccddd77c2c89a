package com.obbetra.pdf2image.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.pdf2image.ContentOptions;

/**
 * Represents a base class for all profiles describing the settings for rendering pdf pages with different
 * applications in mind.
 */
public abstract class Profile extends NativeObject {

    protected Profile(long handle) {
        super(handle);
    }

    /**
     * Dispatches on the native type tag: 1 gives Fax, 2 gives Archive, 3 gives Viewing. Any other
     * tag returns null rather than throwing, so callers must handle null.
     */
    public static Profile createDynamicObject(long handle) {
        int type = getType(handle);
        switch(type) {
            case 1:
                return Fax.createDynamicObject(handle);
            case 2:
                return Archive.createDynamicObject(handle);
            case 3:
                return Viewing.createDynamicObject(handle);
        }
        return null;
    }

    /**
     * Returns the settings for the content of a PDF page.
     *
     * @return Content conversion settings
     */
    public ContentOptions getContentOptions() {
        long result = getContentOptionsNative(getHandle());
        // A zero handle always counts as failure, even when the error code is 0.
        if (result == 0) {
            switch(getLastErrorCode()) {
                case 0:
                throw new RuntimeException("An unexpected error occurred");
                default:
                throwLastRuntimeException();
            }
        }
        return ContentOptions.createDynamicObject(result);
    }

    private static native int getType(long handle);

    private native long getContentOptionsNative(long handle);

}
