/*
 * Certification variant of Signature that reads its MDP permission value from the native handle.
 */
package com.obbetra.pdf;

public class CertificationSignature extends Signature {
    protected CertificationSignature(long handle) {
        super(handle);
    }

    public static CertificationSignature createDynamicObject(long handle) {
        return new CertificationSignature(handle);
    }

    /**
     * Zero is accepted when the error code is 0 and passed to MdpPermissions.fromValue; code 2
     * becomes an IllegalStateException carrying the native message, and other codes raise the
     * recorded error.
     */
    public MdpPermissions getPermissions() {
        int permissionsNative = getPermissionsNative(getHandle());

        if (permissionsNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                case 2:
                    throw new IllegalStateException(getLastErrorMessage());

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return MdpPermissions.fromValue(permissionsNative);
    }

    // Native methods.

    private native int getPermissionsNative(long handle);
}
