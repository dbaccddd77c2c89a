/*
 * A checked PdfToolsException subclass that carries only a message string, with no cause.
 */
package com.obbetra;

/**
 * The document has an invalid conformance level (native error code 18).
 */
public class ConformanceException extends PdfToolsException {

    public ConformanceException(String message) {
        super(message);
    }
}
