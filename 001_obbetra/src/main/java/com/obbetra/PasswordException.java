/*
 * A checked exception subclass that keeps only its message text.
 */
package com.obbetra;

/**
 * Invalid password specified (native error code 17).
 */
public class PasswordException extends PdfToolsException {

    public PasswordException(String message) {
        super(message);
    }
}
