/*
 * A checked exception subclass carrying only the message it is given.
 */
package com.obbetra;

/**
 * The operation is not allowed (native error code 23).
 */
public class PermissionException extends PdfToolsException {

    public PermissionException(String message) {
        super(message);
    }
}
