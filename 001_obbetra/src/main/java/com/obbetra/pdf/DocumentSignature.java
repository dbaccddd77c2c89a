/*
 * Document-signature variant of Signature that only wraps a native handle.
 */
package com.obbetra.pdf;

public class DocumentSignature extends Signature {
    protected DocumentSignature(long handle) {
        super(handle);
    }

    public static DocumentSignature createDynamicObject(long handle) {
        return new DocumentSignature(handle);
    }
}
