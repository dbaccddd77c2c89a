/*
 * Pairs each signature algorithm with an integer code from 1 to 3, and fromValue and getValue
 * convert between a constant and its code.
 */
package com.obbetra.crypto;

public enum SignatureAlgorithm
{
    RSA_RSA       (1),

    RSA_SSA_PSS   (2),

    ECDSA         (3);

    private int value;

    private SignatureAlgorithm(int value)
    {
        this.value = value;
    }

    public static SignatureAlgorithm fromValue(int value)
    {
        switch (value)
        {
        case 1:
            return RSA_RSA;
        case 2:
            return RSA_SSA_PSS;
        case 3:
            return ECDSA;
        // A code with no match, such as 0 or 4, throws instead of returning null.
        default:
            throw new IllegalArgumentException("Unknown value for SignatureAlgorithm: " + value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
