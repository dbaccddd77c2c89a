/*
 * A checked exception that records just a message and no cause.
 */
package com.obbetra;

/**
 * The file cannot be processed (native error code 21).
 */
public class ProcessingException extends PdfToolsException {

    public ProcessingException(String message) {
        super(message);
    }
}
