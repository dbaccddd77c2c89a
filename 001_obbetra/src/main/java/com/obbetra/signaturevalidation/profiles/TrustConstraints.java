/*
 * Wraps a native handle that holds trust chain constraints. Trust sources travel to and from the
 * native layer as an integer of bit flags, converted with getEnumSet and getFlags. The revocation
 * policy travels as its integer code from RevocationCheckPolicy. Getters check the error code only
 * when the native call returns zero, because zero can also be a real value.
 */
package com.obbetra.signaturevalidation.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.signaturevalidation.DataSource;

import java.util.EnumSet;

/**	Represents constraints on the trust chain used during signature validation. */
public class TrustConstraints extends NativeObject
{
    protected TrustConstraints(long nativeHandle)
    {
        super(nativeHandle);
    }

    public static TrustConstraints createDynamicObject(long nativeHandle)
    {
        return new TrustConstraints(nativeHandle);
    }

    /**
     * Trust sources that are used for trust chain creation.
     */
    public EnumSet<DataSource> getTrustSources()
    {
            int v = getTrustSourcesNative(getHandle());
            // Zero can be a legitimate flag value, so it is an error only when the last error code
            // is nonzero. Otherwise it is converted like any other value.
            if (v == 0) {
                switch (getLastErrorCode()) {
                    case 0:
                        break;
                    default:
                        throwLastRuntimeException();
                }
            }
            return getEnumSet(v, DataSource.class);
    }

    public void setTrustSources(EnumSet<DataSource> value)
    {
            // Null is rejected before any native call, by throwing IllegalArgumentException with a
            // NullPointerException as its cause.
            if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
            if (!setTrustSourcesNative(getHandle(), getFlags(value))) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
    }

    /**
     * The revocation check policy used for revocation status verification.
     */
    public RevocationCheckPolicy getRevocationCheckPolicy()
    {
            int v = getRevocationCheckPolicyNative(getHandle());
            // If the native call returns 0 with error code 0, execution reaches fromValue(0). That
            // throws IllegalArgumentException, because 0 is not a policy code.
            if (v == 0) {
                switch (getLastErrorCode()) {
                    case 0:
                        break;
                    default:
                        throwLastRuntimeException();
                }
            }
            return RevocationCheckPolicy.fromValue(v);
    }

    public void setRevocationCheckPolicy(RevocationCheckPolicy value)
    {
            if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
            // Only the numeric code crosses to the native side, so for example OPTIONAL sends 3.
            if (!setRevocationCheckPolicyNative(getHandle(), value.getValue())) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
    }

    private native int getTrustSourcesNative(long handle);

    private native boolean setTrustSourcesNative(long handle, int value);

    private native int getRevocationCheckPolicyNative(long handle);

    private native boolean setRevocationCheckPolicyNative(long handle, int value);
}
