/*
 * A checked exception whose only content is the message passed to its constructor.
 */
package com.obbetra;

/**
 * An error occurred during the processing of an HTTP request (native error code 24).
 */
public class HttpException extends PdfToolsException {

    public HttpException(String message) {
        super(message);
    }
}
