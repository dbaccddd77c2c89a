package com.obbetra.geometry.units;

import com.obbetra.geometry.units.Length.Units;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents the size of a two-dimensional object in ISO unit systems measured in points.
 */
public class Size
{
    /** The page width. */
    private double width;

    /** The page height. */
    private double height;

    /**
     * Represents standard paper sizes.
     */
    public enum PaperSizes
    {
        /** Represents A3 sized paper (297mm x 420mm). */
        A3("A3"),

        /** Represents A4 sized paper (210mm x 297mm). */
        A4("A4"),

        /** Represents A5 sized paper (148mm x 210mm). */
        A5("A5"),

        /** Represents Letter sized paper (8.5inch x 11inch). */
        LETTER("Letter"),

        /** Represents Legal sized paper (8.5inch x 14inch). */
        LEGAL("Legal");

        /** The name of the paper size. */
        private String paperSize;

        /** Mapping between the names and the {@link PaperSizes} object. */
        private static final Map<String, PaperSizes> names;

        /**
         * Initializes a new instance of the {@link PaperSizes}.
         */
        private PaperSizes(String paperSize)
        {
            this.paperSize = paperSize;
        }

        /**
         * Gets the name of the paper size.
         */
        public String getName()
        {
            return this.paperSize;
        }

        @Override
        public String toString()
        {
            return this.getName();
        }

        static
        {
            // Filled once and then wrapped read-only. Keys are the display names such as "A4" or
            // "Letter".
            Map<String, PaperSizes> builder = new ConcurrentHashMap<String, PaperSizes>();

            for (PaperSizes paperSize : PaperSizes.values())
            {
                // Names must stay unique, otherwise the later constant replaces the earlier one in
                // the map.
                builder.put(paperSize.getName(), paperSize);
            }

            names = Collections.unmodifiableMap(builder);
        }

        /**
         * Gets the {@link PaperSizes} represented by a name.
         * 
         * @param size
         *            The name which represents a paper size.
         * @return The paper size which is represented by the passed name.
         */
        public static PaperSizes get(String size)
        {
            // Lookup is case-sensitive, unlike Units.get: "Letter" matches but "letter" throws. A
            // null name throws a NullPointerException, since ConcurrentHashMap rejects null keys.
            PaperSizes result = names.get(size);

            if (result == null)
            {
                throw new IllegalArgumentException(String.format("Invalid paper size name %s.", size));
            }

            return result;
        }

    }

    /**
     * Initializes a new instance of the {@link Size}.
     * 
     * @param width
     *            Page width in pt.
     * @param height
     *            Page height in pt.
     */
    public Size(double width, double height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Gets the page width.
     * 
     * @return The page width in points.
     */
    public double getWidthValue()
    {
        return this.width;
    }

    /**
     * Gets the page height.
     * 
     * @return The page height in points.
     */
    public double getHeightValue()
    {
        return this.height;
    }

    /**
     * Initializes a new instance of the {@link Size}.
     * 
     * @param width
     *            Page width.
     * @param height
     *            Page height.
     */
    public Size(Length width, Length height)
    {
        this(width.getValue(), height.getValue());
    }

    /**
     * Initializes a new instance of the {@link Size}.
     * 
     * @param width
     *            Page width.
     * @param height
     *            Page height.
     * @param units
     *            The unit of the provided values.
     */
    public Size(double width, double height, Units units)
    {
        this(new Length(width, units), new Length(height, units));
    }

    /**
     * Initializes a new instance of the {@link Size}.
     * 
     * @param paperSize
     *            The raw paper size type.
     */
    public Size(PaperSizes paperSize)
    {
        // Values are copied from a freshly built standard size, so all instances for the same
        // paper size are equal.
        Size size = getStandardSize(paperSize);
        this.width = size.width;
        this.height = size.height;
    }

    /**
     * Gets the size of the paper.
     * 
     * @param paperSize
     *            The standard raw paper size.
     * 
     * @return The size of the paper.
     */
    private static Size getStandardSize(PaperSizes paperSize)
    {
        switch (paperSize)
        {
            case A3:
            {
                // Metric sizes are given in metres and converted, so 0.297 m is about 841.89 pt
                // and A3 is about 841.89 × 1190.55 pt. All standard sizes are portrait, with width
                // below height.
                return new Size(new Length(0.297, Units.METRE), new Length(0.420, Units.METRE));
            }

            case A4:
            {
                // A4 works out to about 595.28 × 841.89 pt.
                return new Size(new Length(0.210, Units.METRE), new Length(0.297, Units.METRE));
            }

            case A5:
            {
                return new Size(new Length(0.148, Units.METRE), new Length(0.210, Units.METRE));
            }

            case LETTER:
            {
                // Inch sizes convert exactly: 8.5 × 72 = 612 pt and 11 × 72 = 792 pt.
                return new Size(new Length(8.5, Units.INCH), new Length(11.0, Units.INCH));
            }

            case LEGAL:
            {
                return new Size(new Length(8.5, Units.INCH), new Length(14.0, Units.INCH));
            }

            default:
                // Reached only for a PaperSizes constant without a case above. A null value throws
                // NullPointerException at the switch.
                throw new IllegalArgumentException("PaperSize " + paperSize.toString() + " not supported.");

        }
    }

    /**
     * Parses a string to a {@link Size}.
     * 
     * @param input
     *            The size which shall be parsed.
     * @return The parsed {@link Size}.
     */
    public static Size parse(String input)
    {
        // Check if the input is a paper size name.
        try
        {
            // A paper name takes precedence over a length pair; only an unknown name falls through
            // to the catch.
            return new Size(PaperSizes.get(input));
        }
        // Otherwise parse the input as two lengths.
        catch (IllegalArgumentException e)
        {
            // Expects two blank-separated lengths, width then height, e.g. "210mm 297mm". Errors
            // here are not caught and reach the caller.
            Length[] components = Length.parseArray(input, 2);
            return new Size(components[0], components[1]);
        }
    }

    /**
     * Prints the {@link Size} in a user-friendly string.
     * 
     * @return The {@link Size} as string in the format '{@code width height}'.
     */
    @Override
    public String toString()
    {
        return this.getWidth().toString() + " " + this.getHeight().toString();
    }

    /**
     * Prints the {@link Size} in the provided unit system.
     * 
     * @param units
     *            The unit system.
     * @return The {@link Size} as string in the format '{@code width height}'.
     */
    public String toString(Units units)
    {
        return this.getWidth().toString(units) + " " + this.getHeight().toString(units);
    }

    /**
     * Converts the size to a portrait.
     *
     * @return The portrait size.
     */
    public Size toPortrait()
    {
        // Compares magnitudes, so negative sizes are handled too. Signs move with their values
        // when swapped.
        if (Math.abs(this.width) > Math.abs(this.height))
        {
            return new Size(this.height, this.width);
        }
        // Returns this same instance when the size is already portrait or square, not a copy.
        return this;
    }

    /**
     * Converts the size to a landscape.
     *
     * @return The landscape size.
     */
    public Size toLandscape()
    {
        if (Math.abs(this.height) > Math.abs(this.width))
        {
            return new Size(this.height, this.width);
        }
        // Returns this same instance when the size is already landscape or square, not a copy.
        return this;
    }

    /**
     * Gets the aspect ratio.
     *
     * @return The aspect ratio of the size.
     */
    public double getAspectRatio()
    {
        // Height over width, ignoring sign: A4 gives about 841.89 / 595.28 ≈ 1.414. A zero width
        // gives infinity, or NaN when both are zero.
        return Math.abs(this.height) / Math.abs(this.width);
    }

    /**
     * Gets the page width.
     * 
     * @return The page width.
     */
    public Length getWidth()
    {
        return new Length(this.width, Units.POINT);
    }

    /**
     * Gets the page height.
     * 
     * @return The page height.
     */

    public Length getHeight()
    {
        return new Length(this.height, Units.POINT);
    }

    /**
     * Compares the value with another object. The result is <code>true</code> if and only if the argument is a {@link Size} object with the
     * same width and height.
     * 
     * @param obj
     *            The other object to be compared with the current value.
     * @return <code>True</code>, if the given object represents a {@link Size} equivalent to the current value, <code>false</code> otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            if (obj instanceof Size)
            {
                // Exact comparison in points. A size and its swapped portrait or landscape form
                // are unequal unless square.
                if (((Size) obj).width != this.width)
                {
                    return false;
                }
                if (((Size) obj).height != this.height)
                {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the hash code of the {@link Size}.
     */
    @Override
    public int hashCode()
    {
        // Hashes the same two values that equals compares, -0.0 as 0.0 (adding 0.0) as equals does.
        return Objects.hash(this.width + 0.0, this.height + 0.0);
    }
}
