/*
 * Pairs each detached signature format with code 1 or 2, and fromValue and getValue convert in
 * both directions.
 */
package com.obbetra.crypto;

public enum SignatureFormat
{
    ADBE_PKCS7_DETACHED(1),

    ETSI_CADES_DETACHED(2);

    private int value;

    private SignatureFormat(int value)
    {
        this.value = value;
    }

    public static SignatureFormat fromValue(int value)
    {
        switch (value)
        {
        case 1:
            return ADBE_PKCS7_DETACHED;
        case 2:
            return ETSI_CADES_DETACHED;
        // Any other code, including 0, throws IllegalArgumentException.
        default:
            throw new IllegalArgumentException("Unknown value for SignatureFormat: " + value);
        }
    }

    public int getValue()
    {
        return value;
    }
}
