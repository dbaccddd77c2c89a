/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obbetra.signaturevalidation;

class ListCommon {
}
