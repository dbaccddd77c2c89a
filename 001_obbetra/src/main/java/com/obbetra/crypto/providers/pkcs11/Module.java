package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.ExistsException;
import com.obbetra.NotFoundException;

/**
 * Represents a PKCS#11 module.
 * <p>
 * The module needs to be loaded using a PKCS#11 module specific library, for example `softhsmpkcs11.dll` (Windows) for SoftHSM or
 * `eTPKCS11.dll` (Windows) for SafeNet eToken.
 *
 */
public class Module extends com.obbetra.internal.NativeObject implements java.lang.AutoCloseable
{
    protected Module(long handle)
    {
        super(handle);
    }
    
    /**
     * Wraps the handle as given. load calls this only after its own zero check.
     */
    public static Module createDynamicObject(long handle)
    {
        return new Module(handle);
    }
    
    /**
     * Loads a PKCS#11 module from a given library.
     * 
     * @param library
     *            The library to load, must not be {@code null}.
     * 
     * @return The loaded module.
     * 
     * @exception  IllegalArgumentException
     *             An argument is bad.
     * @exception  NotFoundException
     *             A not found error occurred.
     * @exception  ExistsException
     *             A PKCS#11 module already loaded using the given library.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public static Module load(String library) throws NotFoundException, ExistsException
    {
        // Null is caught before the native call and reported as IllegalArgumentException with a
        // NullPointerException cause.
        if (library == null)
            throw new IllegalArgumentException("Argument 'library' must not be null.", new NullPointerException("'library'"));
    
        long returnValue = loadNative(library);
        if (returnValue == 0)
        {
            // Codes map to the declared exceptions: 3 to a bad argument, 5 to not found, and 22 to
            // a module already loaded from this library. Code 0 gives a generic exception.
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                
                case 22:
                    throw new ExistsException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return createDynamicObject(returnValue);
    }
    
    private static native long loadNative(String library);
    
    
    /**
     * Get the full parallelization support state.
     * 
     * @return Indicates whether full parallelization is enabled.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean getEnableFullParallelization()
    {
    
        boolean returnValue = getEnableFullParallelizationNative(getHandle());
        // false is ambiguous. With error code 0 it is a real disabled state, not a failure, and is
        // returned.
        if (!returnValue)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    break;
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return returnValue;
    }
    
    private native boolean getEnableFullParallelizationNative(long handle);
    
    
    /**
     * Set the full parallelization support state.
     * 
     * @param enableFullParallelization
     *            Whether full parallelization is enabled.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void setEnableFullParallelization(boolean enableFullParallelization)
    {
    
        // Unlike in the getter, false here always means failure, so error code 0 raises a generic
        // exception.
        if (!setEnableFullParallelizationNative(getHandle(), enableFullParallelization))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setEnableFullParallelizationNative(long handle, boolean enableFullParallelization);
    
    
    /**
     * Get a list of available devices.
     * <p>
     * Sessions are created using the provided [[Device]] items, for example with [[Device.createSession]] on the result of
     * [[DeviceList.getSingle]].
     * 
     * @return List of devices.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public DeviceList getDevices()
    {
    
        long returnValue = getDevicesNative(getHandle());
        // A zero handle is always a failure here, even when the error code is 0.
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return DeviceList.createDynamicObject(returnValue);
    }
    
    private native long getDevicesNative(long handle);
    
    /**
     * Unloads the PKCS#11 module.
     * <p class="notes">
     * Any further access to the [[Module]] object invokes undefined behavior.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    @Override
    public void close() throws com.obbetra.PdfToolsException, java.io.IOException
    {
    	try
    	{
            // The handle is cleared in finally, so it is zeroed whether the native close succeeds,
            // fails or throws. A failed close cannot be retried on this object, and later calls
            // pass handle 0.
            if (!close(getHandle()))
            	throwLastError();
    	}
		finally
		{
            setHandle(0);
		}
    }
    
    private native boolean close(long handle);
}
