/*
 * Wraps a native handle that holds the validation options. Each of its three properties is a set
 * of flags that crosses the native boundary as a single integer. The time source uses TimeSource.
 * The certificate sources and the revocation information sources both use DataSource. Every getter
 * converts the integer with getEnumSet, and every setter converts its EnumSet back with getFlags.
 * The getters and setters share one pattern: a zero value or a false result triggers an error
 * check, and null arguments are rejected before any native call.
 */
package com.obbetra.signaturevalidation.profiles;

import com.obbetra.internal.NativeObject;
import com.obbetra.signaturevalidation.DataSource;
import com.obbetra.signaturevalidation.TimeSource;

import java.util.EnumSet;

/**	Represents validation options used during signature validation. */
public class ValidationOptions extends NativeObject
{
    protected ValidationOptions(long nativeHandle)
    {
        super(nativeHandle);
    }

    public static ValidationOptions createDynamicObject(long nativeHandle)
    {
        return new ValidationOptions(nativeHandle);
    }

    /**
     * Time source available for signature validation.
     * Further information: {@link TimeSource}
     */
    public EnumSet<TimeSource> getTimeSource()
    {
            // A zero result means either that no time source is selected or that the call failed.
            // Only a nonzero error code separates the two cases. With error code 0, the zero is
            // converted normally.
            int v = getTimeSourceNative(getHandle());
            if (v == 0) {
                switch (getLastErrorCode()) {
                    case 0:
                        break;
                    default:
                        throwLastRuntimeException();
                }
            }
            return getEnumSet(v, TimeSource.class);
    }

    public void setTimeSource(EnumSet<TimeSource> value)
    {
            // A null set is rejected up front. An empty EnumSet is still allowed and is passed
            // through getFlags like any other set.
            if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
            if (!setTimeSourceNative(getHandle(), getFlags(value))) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
    }

    /**
     * Certificate sources are used to build the certificate chain of the signer certificate.
     */
    public EnumSet<DataSource> getCertificateSources()
    {
            // Follows the same zero rule as getTimeSource, but the flags are decoded as
            // DataSource, the same enum used by the revocation information sources.
            int v = getCertificateSourcesNative(getHandle());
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

    public void setCertificateSources(EnumSet<DataSource> value)
    {
            // The set is packed into one integer with getFlags. A false native result is resolved
            // through the last error code: error code 0 raises a generic RuntimeException.
            if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
            if (!setCertificateSourcesNative(getHandle(), getFlags(value))) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
    }

    /**
     * The sources to be used for revocation information of the certificate chain of the signer certificate.
     */
    public EnumSet<DataSource> getRevocationInformationSources()
    {
            // This getter is separate from the certificate sources even though both return
            // DataSource, so each set can be changed on its own.
            int v = getRevocationInformationSourcesNative(getHandle());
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

    public void setRevocationInformationSources(EnumSet<DataSource> value)
    {
            // Validation and error handling match the other setters. Only the native call differs,
            // and it stores the revocation information flags.
            if (value == null) throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
            if (!setRevocationInformationSourcesNative(getHandle(), getFlags(value))) {
                switch (getLastErrorCode()) {
                    case 0:
                        throw new RuntimeException("An unexpected error occurred");
                    default:
                        throwLastRuntimeException();
                }
            }
    }

    /**
     * Every native accessor takes the handle explicitly. The Java methods always pass getHandle()
     * for this object.
     */
    private native int getTimeSourceNative(long handle);

    private native boolean setTimeSourceNative(long handle, int value);

    private native int getCertificateSourcesNative(long handle);

    private native boolean setCertificateSourcesNative(long handle, int value);

    private native int getRevocationInformationSourcesNative(long handle);

    private native boolean setRevocationInformationSourcesNative(long handle, int value);
}
