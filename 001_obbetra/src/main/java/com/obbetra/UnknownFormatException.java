/*
 * A checked exception type adding no fields beyond its message.
 */
package com.obbetra;

/**
 * The format is not known (native error code 15).
 */
public class UnknownFormatException extends PdfToolsException {

    public UnknownFormatException(String message) {
        super(message);
    }
}
