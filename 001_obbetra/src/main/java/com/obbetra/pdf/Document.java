/*
 * Java wrapper for an opened PDF document held through a native handle. open passes a Stream and
 * an optional password to native code, maps failure codes to checked exceptions, and lets
 * createDynamicObject pick the concrete class from the native type. Each property getter reads
 * through the same handle and uses the last error code to tell a genuine zero, false or null apart
 * from a failure; close releases the handle and clears it.
 */
package com.obbetra.pdf;

import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.PasswordException;
import com.obbetra.PdfToolsException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sign.PreparedDocument;
import com.obbetra.sys.Stream;

import java.io.IOException;
import java.util.EnumSet;

public class Document extends NativeObject implements AutoCloseable {
    protected Document(long handle) {
        super(handle);
    }

    /**
     * Type 0 yields a plain Document and type 1 a PreparedDocument; any other code returns null,
     * which open hands straight to its caller.
     */
    public static Document createDynamicObject(long handle) {
        switch (getType(handle)) {
            case 0:
                return new Document(handle);

            case 1:
                return PreparedDocument.createDynamicObject(handle);
        }

        return null;
    }

    /**
     * Rejects null before delegating with a null password; the same check is repeated in the
     * two-argument overload, which can also be called directly.
     */
    public static Document open(Stream stream) throws GenericException, LicenseException, CorruptException, PasswordException, UnsupportedFeatureException {
        if (stream == null)
            throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

        return open(stream, null);
    }

    public static Document open(Stream stream, String password) throws GenericException, LicenseException, CorruptException, PasswordException, UnsupportedFeatureException {
        if (stream == null)
            throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

        long handle = openNative(stream, password);

        // Zero means no document was opened. Codes 10, 12, 16, 17 and 19 map to GenericException,
        // LicenseException, CorruptException, PasswordException and UnsupportedFeatureException,
        // each carrying the native message, and code 0 becomes a RuntimeException.
        if (handle == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                case 10:
                    throw new GenericException(getLastErrorMessage());

                case 16:
                    throw new CorruptException(getLastErrorMessage());

                case 17:
                    throw new PasswordException(getLastErrorMessage());

                case 19:
                    throw new UnsupportedFeatureException(getLastErrorMessage());

                case 12:
                    throw new LicenseException(getLastErrorMessage());

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return createDynamicObject(handle);
    }

    /**
     * A null native result with error code 0 means no conformance is reported, and null is
     * returned; otherwise the code is wrapped unvalidated by the Conformance(int) constructor.
     */
    public Conformance getConformance() {
        Integer conformanceNative = getConformanceNative(getHandle());

        if (conformanceNative == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }

            return null;
        }

        return new Conformance(conformanceNative.intValue());
    }

    /**
     * A page count of zero is returned only when the error code is 0; zero with any other code
     * raises the recorded error.
     */
    public int getPageCount() {
        int pageCountNative = getPageCountNative(getHandle());

        if (pageCountNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return pageCountNative;
    }

    /**
     * Null with error code 0 is returned as null rather than as an empty set; a present value is
     * turned into an EnumSet of Permission by getEnumSet.
     */
    public EnumSet<Permission> getPermissions() {
        Integer permissionsNative = getPermissionsNative(getHandle());

        if (permissionsNative == null) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }

            return null;
        }

        return getEnumSet(permissionsNative, Permission.class);
    }

    /**
     * False is ambiguous, so the error code decides: with code 0 the document is reported as not
     * linearized.
     */
    public boolean getIsLinearized() {
        boolean isLinearizedNative = getIsLinearizedNative(getHandle());

        if (!isLinearizedNative) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return isLinearizedNative;
    }

    public boolean getIsSigned() {
        boolean isSignedNative = getIsSignedNative(getHandle());

        if (!isSignedNative) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return isSignedNative;
    }

    public SignatureFieldList getSignatureFields() {
        long signatureFieldsNative = getSignatureFieldsNative(getHandle());

        if (signatureFieldsNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return SignatureFieldList.createDynamicObject(signatureFieldsNative);
    }

    /**
     * A zero result with error code 0 is still passed to XfaType.fromValue, so 0 must be a value
     * that XfaType accepts.
     */
    public XfaType getXfa() {
        int xfaNative = getXfaNative(getHandle());

        if (xfaNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    break;

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return XfaType.fromValue(xfaNative);
    }

    public Metadata getMetadata() {
        long metadataNative = getMetadataNative(getHandle());

        if (metadataNative == 0) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");

                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return Metadata.createDynamicObject(metadataNative);
    }

    // Native methods.

    private static native int getType(long handle);

    private native static long openNative(Stream stream, String password);

    private native Integer getConformanceNative(long handle);

    private native int getPageCountNative(long handle);

    private native Integer getPermissionsNative(long handle);

    private native boolean getIsLinearizedNative(long handle);

    private native boolean getIsSignedNative(long handle);

    private native long getSignatureFieldsNative(long handle);

    private native int getXfaNative(long handle);

    private native long getMetadataNative(long handle);

    // AutoCloseable interface.

    @Override
    public void close() throws PdfToolsException, IOException {
        // The handle is zeroed in finally, so even when native close fails and throwLastError
        // throws, this object no longer holds the old handle value.
        try {
            if (!close(getHandle()))
                throwLastError();
        } finally {
            setHandle(0);
        }
    }

    private native boolean close(long handle);
}
