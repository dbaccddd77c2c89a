/*
 * Pairs two Length values as x and y. It formats them by delegating to Length.toString, either
 * letting each length choose its own unit or applying one Units value to both. The lengths are
 * stored as given, with no null check.
 */
package com.obbetra.geometry.units;

import com.obbetra.geometry.units.Length.Units;

/**
 * Represents a point in two-dimensional space in ISO unit systems.
 */
public class Point
{
    /** Horizontal coordinate. */
    private Length x;

    /** Vertical coordinate. */
    private Length y;

    /**
     * Initializes a new instance of the {@link Point} with the provided coordinates.
     * 
     * @param x
     *            Horizontal coordinate.
     * @param y
     *            Vertical coordinate.
     */
    public Point(Length x, Length y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Gets the horizontal coordinate.
     * 
     * @return Horizontal coordinate.
     */
    public Length getX()
    {
        return this.x;
    }

    /**
     * Gets the vertical coordinate.
     * 
     * @return Vertical coordinate.
     */
    public Length getY()
    {
        return this.y;
    }

    /**
     * Prints the point as its two lengths, each with the unit that suits it.
     */
    @Override
    public String toString()
    {
        // A null coordinate makes this throw NullPointerException, because both are dereferenced.
        return this.x.toString() + " " + this.y.toString();
    }

    /**
     * Prints the point in the given unit.
     * 
     * @param units
     *            The unit of both coordinates.
     * @return The point as text.
     */
    public String toString(Units units)
    {
        // Passing the same units to both coordinates prints the two numbers in one unit, separated
        // by a single space.
        return this.x.toString(units) + " " + this.y.toString(units);
    }
}
