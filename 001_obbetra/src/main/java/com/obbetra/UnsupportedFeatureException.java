/*
 * A checked PdfToolsException subclass that holds only the message passed to it.
 */
package com.obbetra;

/**
 * The document contains an unsupported feature (native error code 19).
 */
public class UnsupportedFeatureException extends PdfToolsException {

    public UnsupportedFeatureException(String message) {
        super(message);
    }
}
