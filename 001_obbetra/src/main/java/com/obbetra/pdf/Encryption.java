package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

import java.util.EnumSet;

/**
 * Contains the encryption information.
 * 
 */
public class Encryption extends NativeObject {

    /**
     * Wraps a handle that already exists on the native side; createDynamicObject builds instances
     * this way.
     */
    protected Encryption(long handle) {
        super(handle);
    }

    /**
     * Every handle becomes a plain Encryption; no type code is checked here.
     */
    public static Encryption createDynamicObject(long handle) {
        return new Encryption(handle);
    }

    /**
     * Initializes a new instance of the Encryption class.
     * 
     * @param ownerPassword
     *            Password with which to encrypt the owner. If the
     *            <code>ownerPassword</code> is an empty string then the
     *            <code>userPassword</code> is used as the <code>ownerPassword</code>.
     * @param userPassword
     *            Password with which to encrypt the user. Please refer to the PDF
     *            specification.
     * @param permissions
     *            The permissions to apply.
     */
    public Encryption(String ownerPassword, String userPassword, EnumSet<Permission> permissions) {
        // The native object has to exist before super() runs, so the argument check and error
        // mapping happen in newHelper.
        this(newHelper(ownerPassword, userPassword, permissions));
    }

    private static native long newNative(String ownerPassword, String userPassword, int permissions);

    /**
     * Helper function to circumvent the "Constructor call must be first statement in constructor" problem.
     */
    private static long newHelper(String ownerPassword, String userPassword, EnumSet<Permission> permissions) {
        // Check input.
        if (permissions == null) {
            // Only permissions is checked here; null passwords are passed to the native side
            // unchanged.
            throw new IllegalArgumentException("Argument 'permissions' must not be null.", new NullPointerException("'permissions'"));
        }

        // Call native method.
        long handle = newNative(ownerPassword, userPassword, getFlags(permissions));

        // Read result.
        if (handle == 0) {
            // There is no outparameter to check since this is a constructor.
            switch (getLastErrorCode()) {
                // A zero handle with error code 0 still counts as a failure, so a generic
                // exception is thrown.
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return handle;
    }

    private native boolean setPermissionsNative(long handle, String ownerPassword, int permissions);

    /**
     * Sets the permissions.
     * 
     * @param ownerPassword
     *            Password with which to encrypt the owner.
     * @param permissions
     *            The permissions to apply.
     */
    public void setPermissions(String ownerPassword, EnumSet<Permission> permissions) {
        // Check input.
        if (ownerPassword == null) {
            // Both arguments must be non-null here, while the constructor accepts a null
            // ownerPassword.
            throw new IllegalArgumentException("Argument 'ownerPassword' must not be null.", new NullPointerException("'ownerPassword'"));
        }
        if (permissions == null) {
            throw new IllegalArgumentException("Argument 'permissions' must not be null.", new NullPointerException("'permissions'"));
        }

        // Call native method.
        boolean ret = setPermissionsNative(getHandle(), ownerPassword, getFlags(permissions));

        // Read result.
        if (!ret) {
            // Error code 3 is raised as IllegalArgumentException with the native message; other
            // codes are handled as in the constructor.
            switch (getLastErrorCode()) {
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native String getUserPasswordNative(long handle);

    /**
     * Gets the password used for authenticating the user.
     */
    public String getUserPassword() {
        // Call native method.
        String ret = getUserPasswordNative(getHandle());

        // Read result. Return value can be null without error!
        if (ret == null) {
            // A null result with error code 0 is a valid answer and is returned as null.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return ret;
    }

    private native boolean setUserPasswordNative(long handle, String userPassword);

    /**
     * There is no null check here, so userPassword is passed to the native side as given.
     */
    public void setUserPassword(String userPassword) {
        boolean ret = setUserPasswordNative(getHandle(), userPassword);
        if (!ret) {
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native String getOwnerPasswordNative(long handle);

    /**
     * Gets the password used for authenticating the owner.
     */
    public String getOwnerPassword() {
        // Call native method.
        String ret = getOwnerPasswordNative(getHandle());

        // Read result. Return value can be null without error!
        if (ret == null) {
            // As in getUserPassword, null with error code 0 is returned without an exception.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return ret;
    }

    private native int getPermissionsNative(long handle);

    /**
     * Get permissions.
     */
    public EnumSet<Permission> getPermissions() {
        // Call native method.
        int ret = getPermissionsNative(getHandle());

        // Read result. Return value can be 0 without error!
        if (ret == 0) {
            // Zero flags with error code 0 means no permissions are set and becomes an empty set.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return getEnumSet(ret, Permission.class);
    }

}
