package com.obbetra.geometry.units;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Represents a distance in one-dimension in ISO unit systems.
 * <p>
 * All calculations are performed in points.
 */
public class Length implements Comparable<Length>
{

    /**
     * Specifies the unit systems in which a {@link Length} can be expressed.
     */
    public enum Units
    {
        /** The metre unit. */
        METRE("m"),

        /** The pt unit. */
        POINT("pt"),

        /** The kilometer unit. */
        KILOMETRE("km"),

        /** The centimetre unit. */
        CENTIMETRE("cm"),

        /** The millimetre unit. */
        MILLIMETRE("mm"),

        /** The inch unit. */
        INCH("in");

        /** The symbol. */
        private String unit;

        /**
         * Initializes a new instance of the {@link Units}.
         */
        private Units(String unit)
        {
            this.unit = unit;
        }

        /**
         * Gets the symbol.
         */
        public String getSymbol()
        {
            return unit;
        }

        @Override
        public String toString()
        {
            return getSymbol();
        }

        /** Mapping between the unit symbols and the {@link Units} object. */
        private static final Map<String, Units> symbols;

        static
        {
            // The map is filled once here and then wrapped read-only, so lookups never see it
            // change. Enum static blocks run after all constants are built, so values() is
            // complete at this point.
            Map<String, Units> builder = new ConcurrentHashMap<String, Units>();

            for (Units unit : Units.values())
            {
                // Symbols must stay unique; a duplicate would silently replace the earlier unit in
                // the map.
                builder.put(unit.getSymbol(), unit);
            }

            symbols = Collections.unmodifiableMap(builder);
        }

        /**
         * Gets the {@link Units} represented by a symbol.
         * 
         * @param unitSymbol
         *            The symbol which represents a unit.
         * @return The unit which is represented by the passed symbol.
         */
        public static Units get(String unitSymbol)
        {
            // Every stored symbol is lower case, so lowering the input makes the lookup
            // case-insensitive: "MM" and "Mm" both give MILLIMETRE. A null symbol fails with a
            // NullPointerException before the lookup.
            Units result = symbols.get(unitSymbol.toLowerCase());

            if (result == null)
            {
                // An unknown symbol ends here rather than being returned as null.
                throw new IllegalArgumentException(String.format("Invalid unit symbol %s.", unitSymbol));
            }

            return result;
        }

    }

    /**
     * Initializes a new instance of the {@link Length}.
     * 
     * @param length
     *            The distance in the provided unit system.
     * @param unit
     *            The unit system in which the passed distance is given.
     */
    public Length(double length, Units unit)
    {
        // Convert the provided distance and save it in points.
        switch (unit)
        {
            // Factors are points per unit, based on 72 pt per inch and 25.4 mm per inch. 1 mm = 72
            // / 25.4 ≈ 2.8346 pt, so 10 mm becomes about 28.35 pt. The other metric factors are
            // powers of ten of this one and must stay in step with the divisors in to().
            case KILOMETRE:
            {
                this.points = length * 2.8346456692913384E06;
                break;
            }

            case METRE:
            {
                this.points = length * 2834.6456692913384;
                break;
            }

            case CENTIMETRE:
            {
                this.points = length * 28.346456692913385;
                break;
            }

            case MILLIMETRE:
            {
                this.points = length * 2.8346456692913384;
                break;
            }

            case POINT:
            {
                this.points = length;
                break;
            }

            case INCH:
            {
                this.points = length * 72.0;
                break;
            }
            
            // Reached only for a Units constant without a case above. A null unit throws a
            // NullPointerException at the switch instead.
            default:
            {
                throw new IllegalArgumentException(String.format("Invalid unit %s.", unit));
            }
        }
    }

    /**
     * Converts the distance into the provided unit system.
     * 
     * @param unit
     *            The unit system.
     * @return The distance converted into the provided unit system.
     */
    public double to(Units unit)
    {
        // This is the inverse of the constructor and divides by the same factors. So new Length(x,
        // u).to(u) returns x up to floating-point rounding.
        switch (unit)
        {
            case KILOMETRE:
            {
                return this.points / 2.8346456692913384E06;
            }

            case METRE:
            {
                return this.points / 2834.6456692913384;
            }

            case CENTIMETRE:
            {
                return this.points / 28.346456692913385;
            }

            case MILLIMETRE:
            {
                return this.points / 2.8346456692913384;
            }

            case POINT:
            {
                return this.points;
            }

            case INCH:
            {
                return this.points / 72.0;
            }

            // Reached only for a Units constant without a case above.
            default:
            {
                throw new IllegalArgumentException(String.format("Invalid unit %s.", unit));
            }
        }
    }

    /** Represents the zero {@link Length}. */
    public final static Length ZERO = new Length(0);

    /** Represents a {@link Length} with a really large value. */
    public final static Length MAX_VALUE = new Length(Double.MAX_VALUE);

    /** The length in points. */
    private double points;

    /**
     * Initializes a new instance of the {@link Length}.
     * 
     * @param points
     *            The length in points.
     */
    public Length(double points)
    {
        this.points = points;
    }

    /**
     * Returns the value of this {@link Length}.
     * 
     * @return The length in points.
     */
    public double getValue()
    {
        return points;
    }

    /**
     * Parses a string to a {@link Length}.
     * 
     * @param input
     *            The length which shall be parsed.
     * @return The parsed {@link Length}.
     */
    public static Length parse(String input)
    {
        // Find the start of the unit.
        int index = 0;
        // Scans the leading run of digits, '.' and '-' characters, and whatever follows is taken
        // as the unit symbol. "12.5mm" splits into "12.5" and "mm". Exponent letters and '+' end
        // the number part.
        while (index < input.length() && (Character.isDigit(input.charAt(index)) || input.charAt(index) == '.' || input.charAt(index) == '-'))
        {
            index++;
        }

        // Throws NumberFormatException when no number precedes the unit, as for "mm", or when the
        // number part is malformed, such as "1-2".
        double length = Double.parseDouble(input.substring(0, index));
        
        // Optimization that prevents parsing the unit if the value is zero anyway.
        if (length == 0)
        {
            // A zero value returns the shared ZERO without checking the unit, so "0xyz" succeeds
            // while "1xyz" throws. "-0" also lands here because -0.0 == 0.
            return Length.ZERO;
        }

        // Whitespace between the number and the unit is trimmed here. A missing or unknown symbol
        // throws IllegalArgumentException from Units.get.
        return new Length(length, Units.get(input.substring(index, input.length()).trim()));
    }

    /**
     * Prints the {@link Length} in a user-friendly string.
     * 
     * @return The {@link Length} as string.
     */
    @Override
    public String toString()
    {
        // Get the value in metres.
        double metre = this.to(Units.METRE);

        // Depending on the metre value it will be printed as metres, centimetres or millimetres.
        if (metre >= 1)
        {
            return String.valueOf(metre) + "m";
        }
        else if (metre >= 0.01)
        {
            // Example: 100 pt is about 0.0353 m, so it prints as about 3.53cm.
            return String.valueOf(metre * 100.0) + "cm";
        }
        else
        {
            // Zero and every negative length end up here, whatever their magnitude.
            return String.valueOf(metre * 1000.0) + "mm";
        }
    }

    /**
     * Prints the {@link Length} in the provided unit system.
     * 
     * @param units
     *            The unit system.
     * @return The {@link Length} as string.
     */
    public String toString(Units units)
    {
        // The number comes from String.valueOf, so very large or very small values use the E
        // notation of Double.toString.
        return String.valueOf(this.to(units)) + units.getSymbol();
    }

    /**
     * Parses a string with space separated lengths into an array of {@link Length} with the specified length.
     * 
     * @param input
     *            The input which shall be parsed.
     * @param componentCount
     *            Expected number of components.
     * @return The parsed array.
     */
    public static Length[] parseArray(String input, int componentCount)
    {
        // All components are parsed before the count is checked, so a malformed component throws
        // its own exception first.
        Length[] result = parseArray(input);
        if (result.length != componentCount)
        {
            throw new IllegalArgumentException("value must contain exactly " + componentCount + " components");
        }
        return result;
    }

    /**
     * Parses a string with space separated lengths into an array of {@link Length}.
     * 
     * @param input
     *            The input which shall be parsed.
     * @return The parsed array.
     */
    public static Length[] parseArray(String input)
    {
        List<Length> result = new ArrayList<Length>();
        // Number and unit must be adjacent within a component. "10 mm" splits into "10" and "mm",
        // and the second one fails to parse. Leading and trailing blanks are removed first so they
        // produce no extra components.
        String[] components = input.trim().split("\\s+");
        for (String component : components)
        {
            result.add(Length.parse(component));
        }
        return result.toArray(new Length[result.size()]);
    }

    /**
     * Returns a new {@link Length} who's value is the sum of the provided {@link Length}s.
     * 
     * @param length
     *            The additional length.
     * @return The new {@link Length}.
     */
    public Length add(Length length)
    {
        // Points are added directly with no overflow check, so MAX_VALUE.add(MAX_VALUE) yields
        // positive infinity.
        return new Length(this.points + length.points);
    }

    /**
     * Returns a new {@link Length} who's value is the one of the current {@link Length} minus the value of the {@link Length}.
     * 
     * @param length
     *            The previous length.
     * @return The new {@link Length}.
     */
    public Length subtract(Length length)
    {
        return new Length(this.points - length.points);
    }

    /**
     * Returns a new {@link Length} who's value is the current {@link Length} multiplied with a factor.
     * 
     * @param factor
     *            The multiplication factor.
     * @return The new {@link Length}.
     */
    public Length multiply(double factor)
    {
        return new Length(this.points * factor);
    }

    /**
     * Returns a new {@link Length} who's value is the current {@link Length} divided by a factor.
     * 
     * @param divisor
     *            The divisor.
     * @return The new {@link Length}.
     */
    public Length divide(double divisor)
    {
        // Division by zero does not throw; it yields an infinite or NaN length.
        return new Length(this.points / divisor);
    }

    /**
     * Divides the current {@link Length} by another {@link Length}.
     * 
     * @param divisor
     *            The divisor.
     * @return The quotient.
     */
    public double divide(Length divisor)
    {
        // Both operands are in points, so the result is a plain ratio. A zero divisor gives
        // infinity or NaN.
        return this.points / divisor.points;
    }

    /**
     * Returns a new {@link Length} who's value is the smaller one of both {@link Length}s.
     * 
     * @param a
     *            First {@link Length}.
     * @param b
     *            Second {@link Length}.
     * @return The smaller {@link Length}.
     */
    public static Length min(Length a, Length b)
    {
        // Always a new instance, even when a or b could be returned. A NaN operand gives a NaN
        // result.
        return new Length(Math.min(a.points, b.points));
    }

    /**
     * Returns a new {@link Length} who's value is the greater one of both {@link Length}s.
     * 
     * @param a
     *            First {@link Length}.
     * @param b
     *            Second {@link Length}.
     * @return The greater {@link Length}.
     */
    public static Length max(Length a, Length b)
    {
        return new Length(Math.max(a.points, b.points));
    }

    /**
     * Computes the absolute value of a {@link Length} by calling the <code>Math.abs()</code> method with the provided length.
     * 
     * @param length
     *            The {@link Length} object.
     * @return The absolute value of the argument.
     */
    public static Length abs(Length length)
    {
        return new Length(Math.abs(length.points));
    }

    /**
     * Compares the value with another object. The result is true if and only if the argument is a {@link Length} object with the same value in
     * points.
     * 
     * @param obj
     *            The other object to be compared with the current value.
     * @return True, if the given object represents a {@link Length} equivalent to the current value, false otherwise.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj != null)
        {
            if (obj instanceof Length)
            {
                // Exact comparison of the point values with no tolerance. Lengths that are equal
                // on paper can compare unequal after rounding in the unit conversion.
                return ((Length) obj).points == this.points;
            }
        }
        return false;
    }

    /**
     * Returns the hash code of the {@link Length}.
     */
    @Override
    public int hashCode()
    {
        // Adding 0.0 turns -0.0 into 0.0, which equals treats as the same value.
        return Objects.hash(this.points + 0.0);
    }

    /**
     * Compares two {@link Length}s numerically.
     * 
     * @param length
     *            The other {@link Length} to be compared with the current value.
     * @return 0 if the argument is a Length numerically equal to this Length; a value less than 0 if the current {@link Length} is numerically less
     *         than the argument {@link Length}; and a value greater than 0 if the current {@link Length} is numerically greater than the argument Length
     *         (signed comparison).
     */
    @Override
    public int compareTo(Length length)
    {
        // Double.compare gives a total order: NaN sorts above every value and -0.0 below 0.0.
        return Double.compare(points, length.points);
    }

}
