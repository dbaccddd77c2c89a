package com.obbetra;

/**
 * Base class of the checked exceptions of the PDF Tools SDK. NativeBase maps each native error
 * code to one subclass.
 */
public class PdfToolsException extends Exception {

    public PdfToolsException(String message) {
        super(message);
    }
}
