/*
 * Wraps a native metadata handle and adds no members, so equality and hashing come from the handle
 * in NativeObject.
 */
package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;

/**
 * Represents the metadata of a document.
 */
public class Metadata extends NativeObject {

    protected Metadata(long handle) {
        super(handle);
    }

    /**
     * Every handle becomes a plain Metadata; no type code is checked here.
     */
    public static Metadata createDynamicObject(long handle) {
        return new Metadata(handle);
    }
}
