package com.obbetra.image2pdf.profiles;

/** Options related to the generation of archive PDFs (PDF/A). */
public class Archive extends com.obbetra.image2pdf.profiles.Profile {

    protected Archive(long helper) {
        super(helper);
    }

    /**
     * Profile.createDynamicObject calls this for native type code 2 to wrap a handle that already
     * exists.
     */
    public static Archive createDynamicObject(long helper) {
        return new Archive(helper);
    }

    /** Creates a profile for archive conformance. */
    public Archive() {
        this(newHelper());
    }

    /**
     * A zero handle means creation failed. Error code 0 means no reason was recorded, so a generic
     * exception is thrown. A nonzero code always makes throwLastRuntimeException throw.
     */
    private static long newHelper() {
        long handle = newNative();
        if (handle == 0) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
        return handle;
    }

    /** Gets the conformance. */
    public com.obbetra.pdf.Conformance getConformance() {
        int result = getConformanceNative(getHandle());
        // Zero is a valid conformance value. It is treated as an error only when an error code is
        // also set; otherwise it is wrapped like any other value.
        if (result == 0) {
            switch (getLastErrorCode()) {
            case 0: break;
            default: throwLastRuntimeException();
            }
        }
        return new com.obbetra.pdf.Conformance(result);
    }

    /** Sets the conformance. */
    public void setConformance(com.obbetra.pdf.Conformance value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.",
                    new NullPointerException("'value'"));
        }
        if (!setConformanceNative(getHandle(), value.getValue())) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            case 3: throw new IllegalArgumentException(getLastErrorMessage());
            default: throwLastRuntimeException();
            }
        }
    }

    /** Gets the alternate text of the converted document. */
    public com.obbetra.StringList getAlternateText() {
        long result = getAlternateTextNative(getHandle());
        if (result == 0) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
        // The returned native handle is wrapped as a StringList object.
        return com.obbetra.StringList.createDynamicObject(result);
    }

    /** Sets the alternate text of the converted document. */
    public void setAlternateText(com.obbetra.StringList value) {
        if (value == null) {
            throw new IllegalArgumentException("Argument 'value' must not be null.",
                    new NullPointerException("'value'"));
        }
        // Both the list's native handle and the Java object are handed over. Null is rejected
        // above, so getHandle never yields 0 here.
        if (!setAlternateTextNative(getHandle(), getHandle(value), value)) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
    }

    /** Gets the natural language of the converted document. */
    public String getLanguage() {
        String result = getLanguageNative(getHandle());
        // Null together with error code 0 means no language is set, and null is returned to the
        // caller.
        if (result == null) {
            switch (getLastErrorCode()) {
            case 0: break;
            default: throwLastRuntimeException();
            }
        }
        return result;
    }

    /** Sets the natural language of the converted document. */
    public void setLanguage(String value) {
        // Unlike the other setters, null is not rejected here and is passed to the native side
        // unchanged.
        if (!setLanguageNative(getHandle(), value)) {
            switch (getLastErrorCode()) {
            case 0: throw new RuntimeException("An unexpected error occurred");
            default: throwLastRuntimeException();
            }
        }
    }

    /** Creates a native helper object. */
    private static native long newNative();

    /**
     * Gets the conformance.
     * @param handle the object's native handle
     */
    private native int getConformanceNative(long handle);

    /**
     * Sets the conformance.
     * @param handle the object's native handle
     */
    private native boolean setConformanceNative(long handle, int value);

    /**
     * Gets the alternate text of the converted document.
     * @param handle the object's native handle
     */
    private native long getAlternateTextNative(long handle);

    /**
     * Sets the alternate text of the converted document.
     * @param handle the object's native handle
     * @param valueHandle the native handle of the value
     */
    private native boolean setAlternateTextNative(long handle, long valueHandle,
                                                  com.obbetra.StringList value);

    /**
     * Gets the natural language of the converted document.
     * @param handle the object's native handle
     */
    private native String getLanguageNative(long handle);

    /**
     * Sets the natural language of the converted document.
     * @param handle the object's native handle
     */
    private native boolean setLanguageNative(long handle, String value);


}
