package com.obbetra.geometry.units;

import com.obbetra.geometry.units.Length.Units;
import java.util.Objects;

/**
 * Represents a rectangle in two-dimensional space in ISO unit systems.
 * The unit is the pt (1 pt = 1/72 inch).
 * <p>
 * The rectangle is not normalized, thus width and height can be negative.
 * The rectangle is anchored on the bottom-left corner.
 */
public class Rectangle
{
    /** Horizontal coordinate of one corner point. */
    private double x;

    /** Vertical coordinate of one corner point. */
    private double y;

    /** Difference between the horizontal coordinates of the left and right edges. */
    private double width;

    /** Difference between the vertical coordinates of the top and bottom edges. */
    private double height;

    /**
     * Initializes a new instance of the {@link Rectangle} with the provided position and size.
     * 
     * @param x
     *            Horizontal component of the left bottom point in points.
     * @param y
     *            Vertical component of the left bottom point in points.
     * @param width
     *            Horizontal distance between the edges of the rectangle in points.
     * @param height
     *            Vertical distance between the edges of the rectangle in points.
     */
    public Rectangle(double x, double y, double width, double height)
    {
        // Values are stored as given, in points, and width and height keep their sign. So x and y
        // are the bottom-left corner only when width and height are not negative.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Gets the horizontal coordinate of one corner point.
     * 
     * @return Horizontal coordinate of one corner point.
     */
    public double getXValue()
    {
        return this.x;
    }

    /**
     * Gets the vertical coordinate of one corner point.
     * 
     * @return Vertical coordinate of one corner point.
     */
    public double getYValue()
    {
        return this.y;
    }

    /**
     * Gets the width.
     * 
     * @return Width in points.
     */
    public double getWidthValue()
    {
        return this.width;
    }

    /**
     * Gets the height.
     * 
     * @return Height in points.
     */
    public double getHeightValue()
    {
        return this.height;
    }

    /**
     * Initializes a new instance of the {@link Rectangle} with the provided position and size.
     * 
     * @param x
     *            Horizontal component of the left bottom point.
     * @param y
     *            Vertical component of the left bottom point.
     * @param width
     *            Horizontal distance between the edges of the rectangle.
     * @param height
     *            Vertical distance between the edges of the rectangle.
     */
    public Rectangle(Length x, Length y, Length width, Length height)
    {
        // Length values are already in points and pass through unchanged.
        this(x.getValue(), y.getValue(), width.getValue(), height.getValue());
    }

    /**
     * Initializes a new instance of the {@link Rectangle} with the provided position and size.
     *
     * @param x
     *            Horizontal component of the left bottom point.
     * @param y
     *            Vertical component of the left bottom point.
     * @param width
     *            Horizontal distance between the edges of the rectangle.
     * @param height
     *            Vertical distance between the edges of the rectangle.
     * @param units
     *            The unit of the provided values.
     */
    public Rectangle(double x, double y, double width, double height, Units units)
    {
        // All four values share one unit; each is converted to points separately.
        this(new Length(x, units), new Length(y, units), new Length(width, units), new Length(height, units));
    }

    /**
     * Initializes a rectangle described by the coordinates of its edges.
     * 
     * @param left
     *            Horizontal coordinate of one of the rectangle's vertical edges.
     * @param bottom
     *            Vertical coordinate of one of the rectangle's horizontal edges.
     * @param right
     *            Horizontal coordinate of the other vertical edge.
     * @param top
     *            Vertical coordinate of the other horizontal edge.
     * @return The new rectangle.
     */
    public static Rectangle fromEdges(Length left, Length bottom, Length right, Length top)
    {
        // Width and height are differences of opposite edges, so swapped edges give a negative
        // size. Left 100 and right 40 give width -60 anchored at x 100.
        return new Rectangle(left, bottom, right.subtract(left), top.subtract(bottom));
    }

    /**
     * Parses a string to a {@link Rectangle}.
     * 
     * @param input
     *            The rectangle as string.
     * @return The parsed {@link Rectangle}.
     */
    public static Rectangle parse(String input)
    {
        Length[] components = Length.parseArray(input, 4);
        // The four components are x, y, width and height, not edges. "0 0 210mm 297mm" gives an
        // A4-sized rectangle at the origin. Any count other than four throws
        // IllegalArgumentException.
        return new Rectangle(components[0], components[1], components[2], components[3]);
    }

    /**
     * Prints the {@link Rectangle} in a user-friendly string.
     * 
     * @return The {@link Rectangle} as string in the format '{@code position size}'.
     */
    @Override
    public String toString()
    {
        return this.getPosition().toString() + " " + this.getSize().toString();
    }

    /**
     * Prints the {@link Rectangle} in the provided unit system.
     * 
     * @param units
     *            The unit system.
     * @return The {@link Rectangle} as string in the format '{@code position size}'.
     */
    public String toString(Units units)
    {
        return this.getPosition().toString(units) + " " + this.getSize().toString(units);
    }

    /**
     * Checks whether the current rectangle contains another rectangle completely.
     *
     * @param rectangle
     *            The rectangle to be checked.
     * @return <code>True</code> if the current rectangle encloses the provided {@link Rectangle} or if they are identical, <code>false</code> otherwise.
     */
    public boolean contains(Rectangle rectangle)
    {
        // Normalize the current rectangle.
        Rectangle thisRectangle = this.normalize();

        // Normalize the other rectangle.
        Rectangle otherRectangle = rectangle.normalize();

        // Check if the current rectangle encloses the provided rectangle or they are identical.
        return (thisRectangle.getLeft().getValue() <= otherRectangle.getLeft().getValue() && thisRectangle.getRight().getValue() >= otherRectangle.getRight()
                .getValue() && thisRectangle.getTop().getValue() >= otherRectangle.getTop().getValue() && thisRectangle.getBottom().getValue() <= otherRectangle
                .getBottom().getValue());
    }

    /**
     * Method for the {@link Rectangle} normalization.
     *
     * @return The rectangle with normalized edges.
     */
    private Rectangle normalize()
    {
        // Order the edges.
        double left = Math.min(this.getLeft().getValue(), this.getRight().getValue());
        // Taking min and max of each edge pair removes the sign of width and height. x 100 with
        // width -60 gives left 40 and right 100.
        double right = Math.max(this.getLeft().getValue(), this.getRight().getValue());
        double bottom = Math.min(this.getBottom().getValue(), this.getTop().getValue());
        double top = Math.max(this.getBottom().getValue(), this.getTop().getValue());

        // The result always has non-negative width and height, which the edge comparisons in
        // contains rely on.
        return new Rectangle(left, bottom, right - left, top - bottom);
    }

    /**
     * Gets the position.
     *
     * @return The position.
     */
    public Point getPosition()
    {
        // Position and size are rebuilt from the stored points on every call, so each edge getter
        // allocates new objects.
        return new Point(new Length(this.x, Units.POINT), new Length(this.y, Units.POINT));
    }

    /**
     * Gets the size.
     *
     * @return The size.
     */
    public Size getSize()
    {
        return new Size(new Length(this.width, Units.POINT), new Length(this.height, Units.POINT));
    }

    /**
     * Gets the left offset.
     *
     * @return The left offset.
     */
    public Length getLeft()
    {
        return this.getPosition().getX();
    }

    /**
     * Gets the top offset.
     *
     * @return The top offset.
     */
    public Length getTop()
    {
        // Top is y plus height. With a negative height it lies below getBottom(), so only a
        // normalized rectangle has ordered edges.
        return this.getPosition().getY().add(this.getSize().getHeight());
    }

    /**
     * Gets the right offset.
     *
     * @return The right offset.
     */
    public Length getRight()
    {
        // Right is x plus width. With a negative width it lies left of getLeft().
        return this.getPosition().getX().add(this.getSize().getWidth());
    }

    /**
     * Gets the bottom offset.
     *
     * @return The bottom offset.
     */
    public Length getBottom()
    {
        return this.getPosition().getY();
    }

    /**
     * Compares the value with another object. The result is true if and only if the argument is a {@link Rectangle} object with the same
     * offsets and sizes.
     *
     * @param obj
     *            The other object to be compared with the current value.
     * @return <code>True</code>, if the given object represents a {@link Rectangle} equivalent to the current value, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (obj != null)
        {
            if (obj instanceof Rectangle)
            {
                // Compares the stored fields exactly. A rectangle with negative width or height is
                // not equal to its normalized copy, even though both cover the same area.
                if (((Rectangle) obj).x != this.x)
                {
                    return false;
                }
                if (((Rectangle) obj).y != this.y)
                {
                    return false;
                }
                if (((Rectangle) obj).width != this.width)
                {
                    return false;
                }
                if (((Rectangle) obj).height != this.height)
                {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the hash code of the {@link Rectangle}.
     *
     * @return The rectangle hash code.
     */
    @Override
    public int hashCode()
    {
        // Hashes the same four fields that equals compares, -0.0 as 0.0 (adding 0.0) as equals does.
        return Objects.hash(this.x + 0.0, this.y + 0.0, this.width + 0.0, this.height + 0.0);
    }
}
