/*
 * Serves as the closable base for native signing providers. createDynamicObject asks the native
 * side for a type code and builds the matching subclass. close releases the native provider and
 * clears the handle.
 */
package com.obbetra.crypto.providers;

import com.obbetra.PdfToolsException;
import com.obbetra.internal.NativeObject;

import java.io.IOException;

public abstract class Provider extends NativeObject implements AutoCloseable
{
    protected Provider(long handle)
    {
        super(handle);
    }

    public static Provider createDynamicObject(long handle)
    {
        switch (getType(handle))
        {
        case 1:
            return com.obbetra.crypto.providers.globalsigndss.Session.createDynamicObject(handle);
        case 2:
            return com.obbetra.crypto.providers.swisscomsigsrv.Session.createDynamicObject(handle);
        case 3:
            return com.obbetra.crypto.providers.pkcs11.Session.createDynamicObject(handle);
        case 4:
            return com.obbetra.crypto.providers.builtin.Provider.createDynamicObject(handle);
        }
        // A type code outside 1 to 4 yields null instead of an exception.
        return null;
    }

    private native static int getType(long handle);

    @Override
    public void close() throws PdfToolsException, IOException
    {
        try
        {
            if (!close(getHandle()))
                throwLastError();
        }
        finally
        {
            // The handle is cleared in finally, so it is dropped even when the native close fails
            // and throwLastError throws.
            setHandle(0);
        }
    }

    private native boolean close(long handle);
}
