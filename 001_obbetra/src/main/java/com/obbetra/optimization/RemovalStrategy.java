/*
 * Maps two ways of handling elements to the integers 2 and 3 used by the native layer. fromValue
 * reverses getValue and throws IllegalArgumentException for any other integer, including 0 and 1.
 */
package com.obbetra.optimization;

public enum RemovalStrategy
{
    /**
     *     Elements are flattened, removing their effects or interactivity.
     */
    FLATTEN(2),
    
    /**
     *     Elements are removed.
     */
    REMOVE(3);
    
    private int value;
    
    private RemovalStrategy(int value)
    {
        this.value = value;
    }
    
    public static RemovalStrategy fromValue(int value)
    {
        switch (value)
        {
            // There is no constant for 1, and FLATTEN uses 2, the same integer as
            // ConversionStrategy.FLATTEN.
            case 2:
                return RemovalStrategy.FLATTEN;
            case 3:
                return RemovalStrategy.REMOVE;
            default:
                throw new IllegalArgumentException("Unknown value for RemovalStrategy: " + value);
        }
    }
    
    public int getValue()
    {
        return value;
    }
}
