/*
 * A checked exception type with nothing beyond a message-taking constructor.
 */
package com.obbetra;

/**
 * A required resource was not found (native error code 5).
 */
public class NotFoundException extends PdfToolsException {

    public NotFoundException(String message) {
        super(message);
    }
}
