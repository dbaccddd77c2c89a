/*
 * Pairs each choice of where validation information is placed with a code from 0 to 2, where 0
 * means NONE, and converts between code and constant.
 */
package com.obbetra.crypto;

public enum ValidationInformation
{
    NONE                (0),

    EMBED_IN_SIGNATURE  (1),

    EMBED_IN_DOCUMENT   (2);

    private int value;

    private ValidationInformation(int value)
    {
        this.value = value;
    }

    public static ValidationInformation fromValue(int value)
    {
        switch (value)
        {
        case 0:
            return NONE;
        case 1:
            return EMBED_IN_SIGNATURE;
        case 2:
            return EMBED_IN_DOCUMENT;
        // A code such as 3 or -1 throws IllegalArgumentException, so callers never receive null.
        default:
            throw new IllegalArgumentException("Unknown value for ValidationInformation: " + value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
