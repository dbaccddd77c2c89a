package com.obbetra.sign;

///<summary>Specifies output options for signing a document.</summary>
public class OutputOptions extends com.obbetra.pdf.OutputOptions {
    /**
     * The handle is passed up to com.obbetra.pdf.OutputOptions, which this class extends.
     */
    protected OutputOptions(long handle) {
        super(handle);
    }

    public static OutputOptions createDynamicObject(long handle) {
        return new OutputOptions(handle);
    }

    ///<summary>Creates a new instance of the class.</summary>
    public OutputOptions() {
        // Delegates through newHelper so native creation and its error check run before the
        // superclass constructor gets the handle.
        this(newHelper());
    }

    private static long newHelper() {
        // Call native method to create object
        long retVal = newNative();
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }

        // returns new object
        return retVal;
    }

    ///<summary>Specifies which existing signatures are removed.</summary>
    public SignatureRemoval getRemoveSignatures() {
        // Call native method
        int retVal = getRemoveSignaturesNative(getHandle());
        // 0 is the failure marker. SignatureRemoval values start at 1, so 0 never maps to a
        // constant.
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return com.obbetra.sign.SignatureRemoval.fromValue(retVal);
    }

    ///<summary>Specifies which existing signatures are removed.</summary>
    public void setRemoveSignatures(SignatureRemoval value) {
        // Null is rejected because value.getValue() supplies the native integer.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        if (!setRemoveSignaturesNative(getHandle(), value.getValue()))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    ///<summary>Specifies which validation information is added.</summary>
    public AddValidationInformation getAddValidationInformation() {
        // Call native method
        int retVal = getAddValidationInformationNative(getHandle());
        // Same rule as getRemoveSignatures: 0 is outside AddValidationInformation's range 1 to 3.
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return com.obbetra.sign.AddValidationInformation.fromValue(retVal);
    }

    ///<summary>Specifies which validation information is added.</summary>
    public void setAddValidationInformation(AddValidationInformation value) {
        // Null is rejected because the native setter only takes the integer from getValue().
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        if (!setAddValidationInformationNative(getHandle(), value.getValue()))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    private static native long newNative();

    private native int getRemoveSignaturesNative(long handle);

    private native boolean setRemoveSignaturesNative(long handle, int value);

    private native int getAddValidationInformationNative(long handle);

    private native boolean setAddValidationInformationNative(long handle, int value);

}
