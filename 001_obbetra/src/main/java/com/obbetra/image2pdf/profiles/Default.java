package com.obbetra.image2pdf.profiles;

/** Options related to the generation of regular PDFs. */
public class Default extends com.obbetra.image2pdf.profiles.Profile {

    protected Default(long helper) {
        super(helper);
    }

    /**
     * Profile.createDynamicObject calls this for native type code 1.
     */
    public static Default createDynamicObject(long helper) {
        return new Default(helper);
    }

    /** Creates a profile for non-archive PDFs. */
    public Default() {
        this(newHelper());
    }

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
        // A zero result is a valid conformance when no error code is set. Only a nonzero code
        // turns it into an exception.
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
            // Code 3 means the native side rejected the value, and it is reported as an argument
            // error.
            case 3: throw new IllegalArgumentException(getLastErrorMessage());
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


}
