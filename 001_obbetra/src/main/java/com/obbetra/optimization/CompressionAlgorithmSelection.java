package com.obbetra.optimization;

/**
 * Each constant carries the integer code that is passed to and read from the native layer.
 */
public enum CompressionAlgorithmSelection
{
    /**
     *     Try to preserve quality as much as possible: preferential use of lossless
     *     algorithm and Flate compression wherever alternatives are available.
     */
    PRESERVE_QUALITY(1),
    
    /**
     *     Try to preserve quality, but also preferentially use more compact
     *     compression algorithms.
     */
    BALANCED(2),
    
    /**
     *     Prefer speed over file size.
     */
    SPEED(3);
    
    private int value;
    
    private CompressionAlgorithmSelection(int value)
    {
        this.value = value;
    }
    
    /**
     * This is the inverse of getValue, so the cases must list the same codes as the constructors.
     */
    public static CompressionAlgorithmSelection fromValue(int value)
    {
        switch (value)
        {
            case 1:
                return CompressionAlgorithmSelection.PRESERVE_QUALITY;
            case 2:
                return CompressionAlgorithmSelection.BALANCED;
            case 3:
                return CompressionAlgorithmSelection.SPEED;
            // Codes outside 1 to 3, including 0, throw instead of returning null.
            default:
                throw new IllegalArgumentException("Unknown value for CompressionAlgorithmSelection: " + value);
        }
    }
    
    public int getValue()
    {
        return value;
    }
}
