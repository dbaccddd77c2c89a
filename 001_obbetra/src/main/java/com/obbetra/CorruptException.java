/*
 * A checked exception holding just the message passed to its single constructor.
 */
package com.obbetra;

/**
 * The file is corrupt and cannot be opened (native error code 16).
 */
public class CorruptException extends PdfToolsException {

    public CorruptException(String message) {
        super(message);
    }
}
