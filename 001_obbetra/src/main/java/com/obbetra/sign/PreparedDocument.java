package com.obbetra.sign;

///<summary>Document with prepared signature.</summary>
public class PreparedDocument extends com.obbetra.pdf.Document {
    /**
     * Wraps a native document handle through com.obbetra.pdf.Document.
     */
    protected PreparedDocument(long handle) {
        super(handle);
    }

    public static PreparedDocument createDynamicObject(long handle) {
        return new PreparedDocument(handle);
    }

    ///<summary>Returns the hash of the prepared signature.</summary>
    ///<param name="hashAlgorithm">Specifies the hash algorithm used to calculate the hash.</param>
    public byte[] getHash(com.obbetra.crypto.HashAlgorithm hashAlgorithm) {
        if (hashAlgorithm == null)
            throw new IllegalArgumentException("Argument 'algorithm' must not be null.", new NullPointerException("'algorithm'"));

        // Call native method
        byte[] retVal = getHashNative(getHandle(), hashAlgorithm.getValue());
        // A hash is always expected here, so a null result throws even when the error code is 0.
        if (retVal == null)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }

        // return result
        return retVal;
    }

    private native byte[] getHashNative(long handle, int algorithm);

}
