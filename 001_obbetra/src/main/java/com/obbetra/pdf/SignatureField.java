package com.obbetra.pdf;

import com.obbetra.NotFoundException;
import com.obbetra.geometry.units.Rectangle;
import com.obbetra.internal.NativeObject;

/**
 * Represents a base class for signature fields (digital signatures or signature field placeholders for visual signing).
 * 
 */
public abstract class SignatureField extends NativeObject {

    protected SignatureField(long handle) {
        super(handle);
    }

    /**
     * The type code picks the subclass. Codes other than 1, 4, 5 and 6 give null, so callers can
     * receive null.
     */
    public static SignatureField createDynamicObject(long handle) {
        switch (getType(handle)) {
            case 1:
                return UnsignedSignatureField.createDynamicObject(handle);
            case 4:
                return DocumentSignature.createDynamicObject(handle);
            case 5:
                return CertificationSignature.createDynamicObject(handle);
            case 6:
                return DocumentTimestamp.createDynamicObject(handle);
            default:
                return null;
        }
    }

    private static native int getType(long handle);

    private native String getFieldNameNative(long handle);

    /**
     * Gets the name of the form field as it appears in the field hierarchy of the document's AcroForm.
     */
    public String getFieldName() {
        // Call native method.
        String ret = getFieldNameNative(getHandle());

        // Read result.
        if (ret == null) {
            // A null name with error code 0 is returned as null. Code 2 becomes
            // IllegalStateException.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                case 2:
                    throw new IllegalStateException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return ret;
    }

    private native int getPageNumberNative(long handle);

    /**
     * Gets the 1-based page number on which the signature field is located.
     */
    public int getPageNumber() throws com.obbetra.NotFoundException {
        // Call native method.
        int ret = getPageNumberNative(getHandle());

        // Read result.
        if (ret == 0) {
            // Page numbers start at 1, so 0 only signals a missing result. Code 5 becomes the
            // checked NotFoundException, code 2 becomes IllegalStateException, and code 0 returns
            // 0.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                case 2:
                    throw new IllegalStateException(getLastErrorMessage());
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return ret;
    }

    private native Rectangle getBoundingBoxNative(long handle);

    /**
     * Gets the bounding box of the field on the page.
     */
    public Rectangle getBoundingBox() {
        // Call native method.
        Rectangle ret = getBoundingBoxNative(getHandle());

        // Read result.
        if (ret == null) {
            // As with the field name, a null box with error code 0 is returned as null.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                case 2:
                    throw new IllegalStateException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return ret;
    }

}
