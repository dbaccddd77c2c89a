/*
 * A checked exception type that stores only the message given to it.
 */
package com.obbetra;

/**
 * The license is not valid (native error code 12).
 */
public class LicenseException extends PdfToolsException {

    public LicenseException(String message) {
        super(message);
    }
}
