/*
 * Extends Exception, not RuntimeException, so callers must catch or declare each subclass.
 */
package com.obbetra;

/**
 * Base class of the checked exceptions of this SDK. NativeBase maps each native error
 * code to one subclass.
 */
public class PdfToolsException extends Exception {

    public PdfToolsException(String message) {
        super(message);
    }
}
