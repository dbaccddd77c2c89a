/*
 * A checked PdfToolsException subclass with a message-only constructor and no extra state.
 */
package com.obbetra;

/**
 * The specified item already exists (native error code 22).
 */
public class ExistsException extends PdfToolsException {

    public ExistsException(String message) {
        super(message);
    }
}
