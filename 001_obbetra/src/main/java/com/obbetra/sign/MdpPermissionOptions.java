/*
 * Wraps native MDP permission options that hold a single MdpPermissions value, which crosses the
 * native boundary as the integer from getValue and comes back through MdpPermissions.fromValue.
 * The public constructor validates and allocates in newHelper before delegating to the handle
 * constructor, since Java requires this(...) to be the first statement. createDynamicObject wraps
 * an existing handle instead.
 */
package com.obbetra.sign;

///<summary>Specifies the MDP permission options.</summary>
public class MdpPermissionOptions extends com.obbetra.internal.NativeObject {
    protected MdpPermissionOptions(long handle) {
        super(handle);
    }

    public static MdpPermissionOptions createDynamicObject(long handle) {
        return new MdpPermissionOptions(handle);
    }

    ///<summary>Creates a new instance of the class.</summary>
    ///<param name="permissions">Specifies the MDP permissions.</param>
    public MdpPermissionOptions(com.obbetra.pdf.MdpPermissions permissions) {
        this(newHelper(permissions));
    }

    /**
     * Null is rejected before any native call, so no native object is created for invalid input. A
     * zero handle with error code 0 raises a generic RuntimeException.
     */
    private static long newHelper(com.obbetra.pdf.MdpPermissions permissions) {
        if (permissions == null)
            throw new IllegalArgumentException("Argument 'permissions' must not be null.", new NullPointerException("'permissions'"));

        // Call native method to create object
        long retVal = newNative(permissions.getValue());
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }

        // returns new object
        return retVal;
    }

    ///<summary>Specifies the MDP permissions.</summary>
    public com.obbetra.pdf.MdpPermissions getPermissions() {
        // Call native method
        int retVal = getPermissionsNative(getHandle());
        // A zero result is checked against the last error: a nonzero code throws, while code 0
        // falls through to the conversion below.
        if (retVal == 0)
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                case 0:
                    break;
            }

        // Convert return value
        return com.obbetra.pdf.MdpPermissions.fromValue(retVal);
    }

    ///<summary>Specifies the MDP permissions.</summary>
    public void setPermissions(com.obbetra.pdf.MdpPermissions value) {
        // Null is rejected up front because getValue is needed to build the native argument.
        if (value == null)
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));

        if (!setPermissionsNative(getHandle(), value.getValue()))
            switch (getLastErrorCode()) {
                default:
                    throwLastRuntimeException();
                    break;
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
            }
    }

    private static native long newNative(int permissions);

    private native int getPermissionsNative(long handle);

    private native boolean setPermissionsNative(long handle, int value);

}
