/*
 * Holds a width and height fixed at construction. Only getters are provided, so the values cannot
 * change after the object is built.
 */
package com.obbetra.geometry.integer;

/**
 * Represents a size in two-dimensional space in whole units, for example the pixel size of an
 * image.
 */
public class Size
{
    /** Width in units. */
    private int width;

    /** Height in units. */
    private int height;

    /**
     * Initializes a new instance of the {@link Size} with the provided width and height.
     * 
     * @param width
     *            Width in units.
     * @param height
     *            Height in units.
     */
    public Size(int width, int height)
    {
        // Neither value is range-checked, so zero or negative sizes are stored exactly as given.
        this.width = width;
        this.height = height;
    }

    /**
     * Gets the width.
     * 
     * @return Width in units.
     */
    public int getWidth()
    {
        return this.width;
    }

    /**
     * Gets the height.
     * 
     * @return Height in units.
     */
    public int getHeight()
    {
        return this.height;
    }
}
