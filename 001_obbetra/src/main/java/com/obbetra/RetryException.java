/*
 * A checked exception whose only state is the message from its constructor.
 */
package com.obbetra;

/**
 * The operation failed temporarily and may succeed when retried (native error code 25).
 */
public class RetryException extends PdfToolsException {

    public RetryException(String message) {
        super(message);
    }
}
