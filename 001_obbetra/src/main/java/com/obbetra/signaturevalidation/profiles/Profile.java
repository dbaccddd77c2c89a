/*
 * Abstract base for validation profiles that are backed by a native handle. createDynamicObject
 * reads a native type code to choose the concrete Java subclass. Each getter asks the native layer
 * for a child handle and wraps it in ValidationOptions, TrustConstraints or CustomTrustList. A
 * zero handle is treated as failure, except for the custom trust list, where zero with no error
 * code means none is set. The setter hands the native side both the trust list's handle and the
 * Java object.
 */
package com.obbetra.signaturevalidation.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.signaturevalidation.CustomTrustList;

/**	Represents the base class for all validation profiles. */
public abstract class Profile extends NativeObject
{
    protected Profile(long nativeHandle)
    {
        super(nativeHandle);
    }

    public static Profile createDynamicObject(long nativeHandle)
    {
        // Type code 1 is the only code that is mapped, and it gives a Default. Every other code
        // returns null, so callers must be ready for a null profile.
        switch (getType(nativeHandle)) {
            case 1:
                return Default.createDynamicObject(nativeHandle);
            default:
                return null;
        }
    }

    /**
     * {@link ValidationOptions} that are used to process the signature validation.
     */
    public ValidationOptions getValidationOptions()
    {
            // A nonzero handle is wrapped directly. Zero signals failure: error code 0 raises a
            // generic RuntimeException, and any other code goes to throwLastRuntimeException.
            long h = getValidationOptionsNative(getHandle());
            if (h == 0L) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
            return ValidationOptions.createDynamicObject(h);
    }

    /**
     * Constraints for trusting signing certificates.
     */
    public TrustConstraints getSigningCertTrustConstraints()
    {
            // Same failure handling as the validation options getter. The handle returned here is
            // specific to signing certificates, separate from the time-stamp constraints below.
            long h = getSigningCertTrustConstraintsNative(getHandle());
            if (h == 0L) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
            return TrustConstraints.createDynamicObject(h);
    }

    /**
     * Constraints for trusting time-stamp certificates.
     */
    public TrustConstraints getTimeStampTrustConstraints()
    {
            // Uses the same TrustConstraints wrapper as the signing certificate getter, but reads
            // a distinct native handle for time-stamp certificates.
            long h = getTimeStampTrustConstraintsNative(getHandle());
            if (h == 0L) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
            return TrustConstraints.createDynamicObject(h);
    }

    /**
     * Custom trust list.
     * This property is <code>null</code> if no custom trust list is set.
     */
    public CustomTrustList getCustomTrustList()
    {
            long h = getCustomTrustListNative(getHandle());
            // Here a zero handle with error code 0 is a normal result, meaning no list is set, and
            // the method returns null. Only a nonzero error code is treated as a failure.
            if (h == 0L) {
                switch (getLastErrorCode()) {
                    case 0:
                        break;
                    default:
                        throwLastRuntimeException();
                }
                return null;
            }
            return CustomTrustList.createDynamicObject(h);
    }

    public void setCustomTrustList(CustomTrustList value)
    {
            // Passes the profile handle, the handle of value, and value itself. A false return is
            // resolved through the last error code, the same way the getters do.
            if (!setCustomTrustListNative(getHandle(), getHandle(value), value)) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
    }

    /**
     * Static because it runs before any Java wrapper exists. It reads the type code that
     * createDynamicObject switches on.
     */
    private static native int getType(long nativeHandle);

    private native long getValidationOptionsNative(long handle);

    private native long getSigningCertTrustConstraintsNative(long handle);

    private native long getTimeStampTrustConstraintsNative(long handle);

    private native long getCustomTrustListNative(long handle);

    private native boolean setCustomTrustListNative(long handle, long valueHandle, CustomTrustList value);
}
