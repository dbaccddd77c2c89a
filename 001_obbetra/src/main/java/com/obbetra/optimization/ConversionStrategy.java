/*
 * Maps the two element-handling choices to the integers 1 and 2 that cross to the native layer.
 * getValue gives a constant's integer, and fromValue turns an integer back into a constant.
 */
package com.obbetra.optimization;

public enum ConversionStrategy
{
    /**
     *     Elements are copied as is.
     */
    COPY(1),
    
    /**
     *     Elements are flattened, removing their effects or interactivity.
     */
    FLATTEN(2);
    
    private int value;
    
    private ConversionStrategy(int value)
    {
        this.value = value;
    }
    
    public static ConversionStrategy fromValue(int value)
    {
        switch (value)
        {
            case 1:
                return ConversionStrategy.COPY;
            case 2:
                return ConversionStrategy.FLATTEN;
            default:
                // Any other integer, including 0 or 3, matches no constant and is rejected here.
                throw new IllegalArgumentException("Unknown value for ConversionStrategy: " + value);
        }
    }
    
    public int getValue()
    {
        return value;
    }
}
