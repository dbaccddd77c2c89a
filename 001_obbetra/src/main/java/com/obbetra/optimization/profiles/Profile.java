/*
 * Base type for the optimization profiles, each backed by a native handle. createDynamicObject
 * reads the native type code and builds the matching subclass. The shared getters fetch child
 * option objects through the same handle and wrap each returned child handle in its own Java type.
 */
package com.obbetra.optimization.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.optimization.FontOptions;
import com.obbetra.optimization.ImageRecompressionOptions;
import com.obbetra.optimization.RemovalOptions;

public abstract class Profile extends NativeObject {
    protected Profile(long handle) {
        super(handle);
    }

    /**
     * Maps native type codes 1 to 4 to Web, Print, Archive and MinimalFileSize, so a handle whose
     * type is 3 becomes an Archive; any other code yields null, which callers must handle.
     */
    public static Profile createDynamicObject(long handle) {
        switch (getType(handle)) {
            case 1: // Web
                return Web.createDynamicObject(handle);
            case 2: // Print
                return Print.createDynamicObject(handle);
            case 3: // Archive
                return Archive.createDynamicObject(handle);
            case 4: // MinimalFileSize
                return MinimalFileSize.createDynamicObject(handle);
        }

        return null;
    }

    /**
     * A zero child handle is never accepted here: error code 0 becomes a generic RuntimeException
     * and any other code raises the recorded error.
     */
    public ImageRecompressionOptions getImageRecompressionOptions() {
        long imageRecompressionOptionsNative = getImageRecompressionOptionsNative(getHandle());

        if (imageRecompressionOptionsNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return ImageRecompressionOptions.createDynamicObject(imageRecompressionOptionsNative);
    }

    /**
     * Same zero-handle check as the other option getters, after which the child handle is wrapped
     * by FontOptions.createDynamicObject.
     */
    public FontOptions getFontOptions() {
        long fontOptionsNative = getFontOptionsNative(getHandle());

        if (fontOptionsNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return FontOptions.createDynamicObject(fontOptionsNative);
    }

    /**
     * A zero handle raises an error, as in the other getters; a nonzero one is wrapped by
     * RemovalOptions.createDynamicObject.
     */
    public RemovalOptions getRemovalOptions() {
        long removalOptionsNative = getRemovalOptionsNative(getHandle());

        if (removalOptionsNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return RemovalOptions.createDynamicObject(removalOptionsNative);
    }

    // Native methods.

    private static native int getType(long handle);

    private native long getImageRecompressionOptionsNative(long handle);

    private native long getFontOptionsNative(long handle);

    private native long getRemovalOptionsNative(long handle);
}
