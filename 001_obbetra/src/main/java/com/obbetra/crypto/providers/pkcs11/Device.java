package com.obbetra.crypto.providers.pkcs11;

/**
 * Represents a device found on a {@link Module}.
 *
 */
public class Device extends com.obbetra.internal.NativeObject
{
    protected Device(long handle)
    {
        super(handle);
    }
    
    /**
     * Wraps the handle as given, with no check for zero.
     */
    public static Device createDynamicObject(long handle)
    {
        return new Device(handle);
    }
    
    /**
     * Create a session to access this device.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public Session createSession(String personalIdentificationNumber)
    {
    
        // The PIN is passed to the native call without a null check. A zero handle means failure.
        long returnValue = createSessionNative(getHandle(), personalIdentificationNumber);
        if (returnValue == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // A zero handle with error code 0 matches no known error, so a generic
                    // exception is raised.
                    throw new RuntimeException("An unexpected error occurred");
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return Session.createDynamicObject(returnValue);
    }
    
    private native long createSessionNative(long handle, String personalIdentificationNumber);
    
    
    /**
     * Get the device's description.
     * <p>
     * The description may not be provided by the device if it does not support the extended device description.
     * 
     * @return The [[Device]]'s description.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public String getDescription()
    {
    
        String returnValue = getDescriptionNative(getHandle());
        // Null alone is not a failure here. With error code 0 it means the device gives no
        // description, and null is returned.
        if (returnValue == null)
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
    
    private native String getDescriptionNative(long handle);
    
    
    /**
     * Get the device's manufacturer identification.
     * 
     * @return The [[Device]]'s manufacturer identification.
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public String getManufacturerID()
    {
    
        String returnValue = getManufacturerIDNative(getHandle());
        // As with the description, null with error code 0 is a valid absent value and is returned
        // as is.
        if (returnValue == null)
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
    
    private native String getManufacturerIDNative(long handle);
}
