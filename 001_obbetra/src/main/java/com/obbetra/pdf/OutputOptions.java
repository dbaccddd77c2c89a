package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

/**
 * Contains optional settings when writing a document that can influence the way the document is written.
 * 
 */
public class OutputOptions extends NativeObject {

    protected OutputOptions(long handle) {
        super(handle);
    }

    /**
     * The native type code picks the Java class: 0 gives this class, 1 the subclass in
     * com.obbetra.sign, and any other code gives null.
     */
    public static OutputOptions createDynamicObject(long handle) {
        switch (getType(handle)) {
            case 0:
                return new OutputOptions(handle);
            case 1:
                return com.obbetra.sign.OutputOptions.createDynamicObject(handle);
            default:
                return null;
        }
    }

    private static native int getType(long handle);

    /**
     * Returns a new instance of the OutputOptions class.
     */
    public OutputOptions() {
        // The handle is created before super() runs; newHelper turns a zero handle into an
        // exception.
        this(newHelper());
    }

    private static native long newNative();

    /**
     * Helper function to circumvent the "Constructor call must be first statement in constructor" problem.
     */
    private static long newHelper() {
        // Call native method.
        long handle = newNative();

        // Read result.
        if (handle == 0) {
            // There is no outparameter to check since this is a constructor.
            switch (getLastErrorCode()) {
                // A zero handle always fails, even when no error code was recorded.
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return handle;
    }

    private native long getEncryptionNative(long handle);

    /**
     * Gets the <see cref="Encryption"/> object with which the document will be encrypted when the document is saved.
     */
    public Encryption getEncryption() {
        // Call native method.
        long ret = getEncryptionNative(getHandle());

        // Read result. Return value can be null without error!
        if (ret == 0) {
            // A zero handle with error code 0 means no encryption is set, so null is returned
            // instead of wrapping handle 0.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
            return null;
        }

        // Return value.
        return Encryption.createDynamicObject(ret);
    }

    /**
     * The native side receives both the handle and the Java object itself.
     */
    private native boolean setEncryptionNative(long handle, long valueHandle, Encryption value);

    /**
     * Sets the <see cref="Encryption"/> object with which the document will be encrypted when the document is saved.
     */
    public void setEncryption(Encryption value) {
        // Call native method.
        boolean ret = setEncryptionNative(getHandle(), getHandle(value), value);

        // Read result.
        if (!ret) {
            // A false return always ends in an exception and is never ignored.
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

}
