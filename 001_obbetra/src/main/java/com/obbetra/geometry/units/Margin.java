package com.obbetra.geometry.units;

import com.obbetra.geometry.units.Length.Units;
import java.util.Objects;

/**
 * Represents inset margins for page bounds.
 */
public class Margin
{
    /** Distance from left. */
    private double left;

    /** Distance from bottom. */
    private double bottom;

    /** Distance from right. */
    private double right;

    /** Distance from top. */
    private double top;

    /**
     * Initializes a new instance of the {@link Margin} with the provided left, bottom, right and top margins in points.
     * 
     * @param left
     *            The left margin.
     * @param bottom
     *            The bottom margin.
     * @param right
     *            The right margin.
     * @param top
     *            The top margin.
     */
    public Margin(double left, double bottom, double right, double top)
    {
        // All four sides are kept in points; the other constructors convert to points before the
        // values reach these fields.
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }
    
    /**
     * Gets the left value of the {@link Margin}.
     * 
     * @return The left offset.
     */
    public double getLeftValue()
    {
        return this.left;
    }
    
    /**
     * Gets the bottom value of the {@link Margin}.
     * 
     * @return The bottom offset.
     */
    public double getBottomValue()
    {
        return this.bottom;
    }
    
    /**
     * Gets the right value of the {@link Margin}.
     * 
     * @return The right offset.
     */
    public double getRightValue()
    {
        return this.right;
    }
    
    /**
     * Gets the top value of the {@link Margin}.
     * 
     * @return The top offset.
     */
    public double getTopValue()
    {
        return this.top;
    }

    /**
     * Initializes a new instance of the {@link Margin} with the provided left, bottom, right and top margins.
     * 
     * @param left
     *            The left margin.
     * @param bottom
     *            The bottom margin.
     * @param right
     *            The right margin.
     * @param top
     *            The top margin.
     */
    public Margin(Length left, Length bottom, Length right, Length top)
    {
        // Length values are already in points, so they pass through unchanged.
        this(left.getValue(), bottom.getValue(), right.getValue(), top.getValue());
    }

    /**
     * Initializes a new instance of the {@link Margin} with the provided left, bottom, right and top margins and a specific {@link Units}.
     * 
     * @param left
     *            The left margin.
     * @param bottom
     *            The bottom margin.
     * @param right
     *            The right margin.
     * @param top
     *            The top margin.
     * @param units
     *            The unit of the provided margins.
     */
    public Margin(double left, double bottom, double right, double top, Units units)
    {
        // Each side is converted separately, and all four share the given unit. A null unit throws
        // a NullPointerException inside Length.
        this(new Length(left, units), new Length(bottom, units), new Length(right, units), new Length(top, units));
    }

    /**
     * Initializes a new instance of the {@link Margin} with the provided margin for each side.
     * 
     * @param margin
     *            The margin for each side.
     */
    public Margin(Length margin)
    {
        this(margin.getValue(), margin.getValue(), margin.getValue(), margin.getValue());
    }

    /**
     * Initializes a new instance of the {@link Margin} with the provided margin for each side and a specific {@link Units}.
     * 
     * @param margin
     *            The margin for each side.
     * @param units
     *            The unit of the provided margins.
     */
    public Margin(double margin, Units units)
    {
        // One conversion serves all four sides, so they hold the identical point value.
        Length l = new Length(margin, units);
        this.left = l.getValue();
        this.bottom = l.getValue();
        this.right = l.getValue();
        this.top = l.getValue();
    }

    /**
     * Parses a string to a {@link Margin}.
     * 
     * @param input
     *            The margin which shall be parsed.
     * @return The parsed {@link Margin}.
     */
    public static Margin parse(String input)
    {
        // Expects exactly four blank-separated lengths in the order left, bottom, right, top, each
        // with its own unit, e.g. "10mm 1cm 0.5in 20pt". Any other count throws
        // IllegalArgumentException.
        Length[] components = Length.parseArray(input, 4);
        return new Margin(components[0], components[1], components[2], components[3]);
    }

    /**
     * Prints the {@link Margin} in a user-friendly string.
     * 
     * @return The {@link Margin} as string.
     */
    @Override
    public String toString()
    {
        // Each side picks m, cm or mm on its own, so one margin can print in mixed units.
        return this.getLeft().toString() + " " + this.getBottom().toString() + " " + this.getRight().toString() + " " + this.getTop().toString();
    }

    /**
     * Prints the {@link Margin} in the provided unit system.
     * 
     * @param units
     *            The unit system.
     * @return The {@link Margin} as string.
     */
    public String toString(Units units)
    {
        return this.getLeft().toString(units) + " " + this.getBottom().toString(units) + " " + this.getRight().toString(units) + " " + this.getTop().toString(units);
    }

    /**
     * Gets the left offset of the {@link Margin}.
     * 
     * @return The left offset.
     */
    public Length getLeft()
    {
        // A new Length is built from the stored points on every call.
        return new Length(this.left, Units.POINT);
    }

    /**
     * Gets the bottom offset of the {@link Margin}.
     * 
     * @return The bottom offset.
     */
    public Length getBottom()
    {
        return new Length(this.bottom, Units.POINT);
    }

    /**
     * Gets the right offset of the {@link Margin}.
     * 
     * @return The right offset.
     */
    public Length getRight()
    {
        return new Length(this.right, Units.POINT);
    }

    /**
     * Gets the top offset of the {@link Margin}.
     * 
     * @return The top offset.
     */
    public Length getTop()
    {
        return new Length(this.top, Units.POINT);
    }

    /**
     * Compares the value with another object. The result is <code>true</code> if and only if the argument is a {@link Margin} object with the
     * same offsets.
     * 
     * @param obj
     *            The other object to be compared with the current value.
     * @return <code>True</code>, if the given object represents a {@link Margin} equivalent to the current value, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            if (obj instanceof Margin)
            {
                // Sides are compared exactly in points, with no tolerance.
                if (((Margin) obj).left != this.left)
                {
                    return false;
                }
                if (((Margin) obj).bottom != this.bottom)
                {
                    return false;
                }
                if (((Margin) obj).right != this.right)
                {
                    return false;
                }
                if (((Margin) obj).top != this.top)
                {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the hash code of the {@link Margin}.
     */
    @Override
    public int hashCode()
    {
        // Hashes the same four values that equals compares, -0.0 as 0.0 (adding 0.0) as equals does.
        return Objects.hash(this.left + 0.0, this.bottom + 0.0, this.right + 0.0, this.top + 0.0);
    }
}
