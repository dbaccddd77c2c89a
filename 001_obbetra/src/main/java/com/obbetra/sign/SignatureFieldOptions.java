package com.obbetra.sign;

///<summary>Options for a PDF signature field.</summary>
public class SignatureFieldOptions extends com.obbetra.internal.NativeObject {
    protected SignatureFieldOptions(long handle) {
        super(handle);
    }

    public static SignatureFieldOptions createDynamicObject(long handle) {
        return new SignatureFieldOptions(handle);
    }

    ///<summary>Creates a new instance of the class.</summary>
    ///<param name="boundingBox">Specifies the bounding box.</param>
    public SignatureFieldOptions(Appearance boundingBox) {
        // Delegates through newHelper so validation runs before the superclass constructor
        // receives the handle.
        this(newHelper(boundingBox));
    }

    private static long newHelper(Appearance boundingBox) {
        if (boundingBox == null)
            throw new IllegalArgumentException("Argument 'boundingBox' must not be null.", new NullPointerException("'boundingBox'"));

        // Convert argument
        long boundingBoxHandle = getHandle(boundingBox);

        // Call native method to create object
        long retVal = newNative(boundingBoxHandle, boundingBox);
        // Error code 3 becomes IllegalArgumentException with the native message. Case order does
        // not affect which branch a Java switch takes.
        if (retVal == 0)
            switch (getLastErrorCode()) {
                case 3: // IllegalArgument
                    throw new IllegalArgumentException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }

        // returns new object
        return retVal;
    }

    ///<summary>Specifies the bounding box for the signature field.</summary>
    public Appearance getBoundingBox() {
        // Call native method
        long retVal = getBoundingBoxNative(getHandle());
        // A bounding box is always expected, so 0 throws even with error code 0.
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }

        // Convert return value
        return Appearance.createDynamicObject(retVal);
    }

    ///<summary>Specifies the name of the signature field.</summary>
    public String getFieldName() {
        // Call native method
        String retVal = getFieldNameNative(getHandle());
        // Null with error code 0 means no field name is set and is returned as null.
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        return retVal;
    }

    ///<summary>Specifies the name of the signature field.</summary>
    public void setFieldName(String value) {
        // The value, including null, is passed to the native setter unchanged.
        if (!setFieldNameNative(getHandle(), value))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    private static native long newNative(long boundingBoxHandle, Appearance boundingBox);

    private native long getBoundingBoxNative(long handle);

    private native String getFieldNameNative(long handle);

    private native boolean setFieldNameNative(long handle, String value);

}
