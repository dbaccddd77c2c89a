/*
 * Timestamp variant of SignedSignatureField that only wraps a native handle.
 */
package com.obbetra.pdf;

public class DocumentTimestamp extends SignedSignatureField {
    protected DocumentTimestamp(long handle) {
        super(handle);
    }

    public static DocumentTimestamp createDynamicObject(long handle) {
        return new DocumentTimestamp(handle);
    }
}
