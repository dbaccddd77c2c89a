/*
 * Wraps a native certificate handle and reads its name, issuer, fingerprint and private-key flag
 * through native calls. A null or false result on its own is not an error, so each getter then
 * checks the last error code. A code of 0 means the value really is null or false. Any other code
 * raises the stored runtime exception.
 */
package com.obbetra.crypto.providers;

import com.obbetra.internal.NativeObject;

public class Certificate extends NativeObject
{
    protected Certificate(long handle)
    {
        super(handle);
    }

    /**
     * Wraps a handle obtained elsewhere, as CertificateList.createObject does for each element it
     * reads.
     */
    public static Certificate createDynamicObject(long handle)
    {
        return new Certificate(handle);
    }

    public String getName()
    {
        String name = getNameNative(getHandle());

        // A null name is returned as is when the last error code is 0; only a non-zero code turns
        // it into an exception.
        if (name == null)
        {
            switch (getLastErrorCode())
            {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return name;
    }

    public String getIssuer()
    {
        String issuer = getIssuerNative(getHandle());

        if (issuer == null)
        {
            switch (getLastErrorCode())
            {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return issuer;
    }

    public String getFingerprint()
    {
        String fingerprint = getFingerprintNative(getHandle());

        if (fingerprint == null)
        {
            switch (getLastErrorCode())
            {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return fingerprint;
    }

    public boolean getHasPrivateKey()
    {
        boolean hasPrivateKey = getHasPrivateKeyNative(getHandle());

        // False is a valid answer here, so the error code decides: 0 returns false, and anything
        // else throws.
        if (!hasPrivateKey)
        {
            switch (getLastErrorCode())
            {
            case 0:
                break;
            default:
                throwLastRuntimeException();
                break;
            }
        }
        return hasPrivateKey;
    }

    private native String getNameNative(long handle);

    private native String getIssuerNative(long handle);

    private native String getFingerprintNative(long handle);

    private native boolean getHasPrivateKeyNative(long handle);
}
