/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.obbetra.crypto.providers.pkcs11;

class ListCommon
{
}
