package com.obbetra.geometry.units;

import com.obbetra.geometry.units.Length.Units;
import java.util.Objects;

/**
 * Represents a resolution in two dimension of ISO unit systems.
 * The unit is dots per inch.
 */
public class Resolution
{

    /** The horizontal dpi. */
    public double xDpi;

    /** The vertical dpi. */
    public double yDpi;

    /**
     * Initializes a new instance of the {@link Resolution}.
     * 
     * @param xDpi
     *            Horizontal DPI value.
     * @param yDpi
     *            Vertical DPI value.
     */
    public Resolution(double xDpi, double yDpi)
    {
        this.xDpi = xDpi;
        this.yDpi = yDpi;
    }

    /**
     * Initializes a new instance of the {@link Resolution}.
     * 
     * @param dpi
     *            Value for both horizontal and vertical DPI.
     */
    public Resolution(double dpi)
    {
        this.xDpi = dpi;
        this.yDpi = dpi;
    }

    /**
     * Horizontal resolution.
     * 
     * @return DPI value.
     */
    public double getXDpi()
    {
        return this.xDpi;
    }

    /**
     * Horizontal resolution.
     * 
     * @param dpi
     *            DPI value.
     */
    public void setXDpi(double dpi)
    {
        this.xDpi = dpi;
    }

    /**
     * Vertical resolution.
     * 
     * @return DPI value.
     */
    public double getYDpi()
    {
        return this.yDpi;
    }

    /**
     * Vertical resolution.
     * 
     * @param dpi
     *            DPI value.
     */
    public void setYDpi(double dpi)
    {
        this.yDpi = dpi;
    }

    /**
     * Calculates the size in points of an image with the provided pixel size at this resolution.
     * 
     * @param size
     *            The image size in pixels.
     * @return The image {@link Size} in points.
     */
    public Size calculateSize(com.obbetra.geometry.integer.Size size)
    {
        // Pixels divided by dots per inch give inches, and 72 pt per inch gives points. 600 × 300
        // px at 150 dpi is 4 × 2 in, or 288 × 144 pt. A zero dpi gives an infinite or NaN size
        // without throwing. The argument is the pixel Size from another package, hence the
        // qualified name.
        return new Size((size.getWidth()/this.xDpi) * 72, (size.getHeight()/this.yDpi) * 72, Units.POINT);
    }

    /**
     * Compares the value with another object. The result is true if and only if the argument is a {@link Resolution} object with the same
     * horizontal and vertical DPI values.
     * 
     * @param obj
     *            The other object to be compared with the current value.
     * @return <code>True</code>, if the given object represents a {@link Resolution} equivalent to the current value, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            if (obj instanceof Resolution)
            {
                // Exact comparison of both DPI values, with no tolerance.
                if (((Resolution) obj).xDpi != this.xDpi)
                {
                    return false;
                }
                if (((Resolution) obj).yDpi != this.yDpi)
                {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the hash code of the {@link Resolution}.
     */
    @Override
    public int hashCode()
    {
        return Objects.hash(xDpi, yDpi);
    }

    /**
     * Prints the resolution.
     */
    @Override
    public String toString()
    {
        // %f prints six decimals and follows the default locale, so the decimal separator may be a
        // comma. In an English locale, 150 dpi prints as "150.000000DPI 150.000000DPI".
        return String.format("%fDPI %fDPI", xDpi, yDpi);
    }
}
