package com.obbetra.pdf;

/**
 * Represents a base class for digital signatures that sign a document: document signatures and
 * certification signatures.
 */
public abstract class Signature extends SignedSignatureField {

    protected Signature(long handle) {
        super(handle);
    }
}
