/*
 * Holds the native handle that subclasses pass to their native calls through getHandle, and bases
 * equals and hashCode on that handle alone. Because setHandle can set 0, closed objects of the
 * same class compare equal to each other.
 */
package com.obbetra.internal;

/**
 * Base class of all objects that wrap a native handle. Two wrappers are equal when they are of the
 * same class and hold the same handle, so a list may build a new wrapper for every element.
 */
public abstract class NativeObject extends NativeBase {

    /** Native handle, 0 once the object is closed. */
    private long handle;

    protected NativeObject(long handle) {
        this.handle = handle;
    }

    /**
     * Gets the native handle of this object.
     */
    @Override
    protected long getHandle() {
        return handle;
    }

    /**
     * Sets the native handle of this object; close sets it to 0.
     */
    protected void setHandle(long handle) {
        this.handle = handle;
    }

    /**
     * Increases the reference count of this object. The native side owns every handle and keeps
     * it alive as long as the object it belongs to, so nothing is counted on the Java side.
     */
    protected void addRef() {
    }

    @Override
    public boolean equals(Object obj) {
        // getClass is used rather than instanceof, so a subclass wrapper and a base wrapper with
        // the same handle are not equal.
        if (obj == null || obj.getClass() != getClass())
            return false;

        return ((NativeObject) obj).handle == handle;
    }

    @Override
    public int hashCode() {
        // Hashes the same long that equals compares, so equal wrappers always share a hash code.
        return Long.hashCode(handle);
    }
}
