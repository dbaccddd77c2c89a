package com.obbetra.image2pdf.profiles;

/** Generic options related to the generation of PDFs. */
public abstract class Profile extends com.obbetra.internal.NativeObject {

    protected Profile(long helper) {
        super(helper);
    }

    public static Profile createDynamicObject(long helper) {
        // The native type code selects the wrapper: 1 is Default and 2 is Archive. Any other code
        // yields null, so callers must handle a null profile.
        switch (getType(helper)) {
        case 1: return Default.createDynamicObject(helper);
        case 2: return Archive.createDynamicObject(helper);
        default: return null;
        }
    }

    /** Gets the specific image options. */
    public com.obbetra.image2pdf.ImageOptions getImageOptions() {
        long result = getImageOptionsNative(getHandle());
        if (result == 0) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
        // The returned native handle is wrapped as an ImageOptions object.
        return com.obbetra.image2pdf.ImageOptions.createDynamicObject(result);
    }

    private static native int getType(long handle);

    /**
     * Gets the image options.
     * @param handle the object's native handle
     */
    private native long getImageOptionsNative(long handle);


}
