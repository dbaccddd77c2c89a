/*
 * Pairs each padding type with a code from 0 to 2, where 0 is DEFAULT, and fromValue and getValue
 * convert in both directions.
 */
package com.obbetra.crypto;

public enum SignaturePaddingType
{
    DEFAULT       (0),

    RSA_RSA       (1),

    RSA_SSA_PSS   (2);

    private int value;

    private SignaturePaddingType(int value)
    {
        this.value = value;
    }

    public static SignaturePaddingType fromValue(int value)
    {
        switch (value)
        {
        case 0:
            return DEFAULT;
        case 1:
            return RSA_RSA;
        case 2:
            return RSA_SSA_PSS;
        // A code below 0 or above 2 throws IllegalArgumentException.
        default:
            throw new IllegalArgumentException("Unknown value for SignaturePaddingType: " + value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
