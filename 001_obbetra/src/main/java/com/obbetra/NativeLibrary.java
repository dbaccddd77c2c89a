package com.obbetra;

/**
 * Base class of the older APIs (Pdf2PdfAPI, PdfValidatorAPI). Each subclass loads and initializes
 * its own native library, so this class declares nothing and loads nothing itself.
 */
public abstract class NativeLibrary {
}
