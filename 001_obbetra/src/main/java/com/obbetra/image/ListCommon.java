/*
 * Declares an empty package-private class with no members.
 */
package com.obbetra.image;

class ListCommon {
}
