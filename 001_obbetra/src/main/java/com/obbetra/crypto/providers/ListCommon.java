/*
 * Declares a package-private class with no fields or methods.
 */
package com.obbetra.crypto.providers;

class ListCommon
{
}
