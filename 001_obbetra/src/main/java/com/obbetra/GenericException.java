/*
 * A checked exception that adds nothing to PdfToolsException except its type.
 */
package com.obbetra;

/**
 * An unspecified error occurred (native error code 10).
 */
public class GenericException extends PdfToolsException {

    public GenericException(String message) {
        super(message);
    }
}
