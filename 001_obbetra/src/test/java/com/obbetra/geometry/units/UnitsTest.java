/*
 * Exercises the unit-aware geometry types: lengths, sizes, margins and rectangles are parsed from
 * text, converted between units and printed back, and pixel sizes are turned into point sizes
 * through a resolution. The assertions show that values are held in points, 72 to the inch.
 */
package com.obbetra.geometry.units;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.geometry.units.Length.Units;
import org.junit.jupiter.api.Test;

class UnitsTest {

    @Test
    void lengthsParseConvertAndPrint() {
        // 25.4mm is one inch, so the stored point value is 72.
        Length length = Length.parse("25.4mm");
        assertEquals(72.0, length.getValue(), 1e-9);
        assertEquals(1.0, length.to(Units.INCH), 1e-12);
        String text = length.toString();
        // Printing without a unit picks one itself; here it is centimetres, 2.54cm.
        assertTrue(text.endsWith("cm"), text);
        assertEquals(2.54, Double.parseDouble(text.replace("cm", "")), 1e-9);
        assertTrue(new Length(2, Units.METRE).toString().endsWith("m"));
        // One point is about 0.35mm, so it prints in millimetres.
        assertTrue(new Length(1).toString().endsWith("mm"));
        assertEquals("2.0in", new Length(144).toString(Units.INCH));
        // A zero is accepted whatever follows it, while an unknown unit after a non-zero number is
        // refused in the next test.
        assertEquals(Length.ZERO, Length.parse("0xyz"));
        // Leading, trailing and inner whitespace split the list into exactly three lengths.
        assertEquals(3, Length.parseArray(" 1in 2cm 3pt ").length);
    }

    @Test
    void unparsableLengthsAreRefused() {
        assertThrows(IllegalArgumentException.class, () -> Length.parse("12furlong"));
        assertThrows(NumberFormatException.class, () -> Length.parse("mm"));
        // The count argument must match the number of lengths given, here two against three.
        assertThrows(IllegalArgumentException.class, () -> Length.parseArray("1in 2in", 3));
    }

    @Test
    void sizesParsePaperNamesAndLengths() {
        Size a4 = Size.parse("A4");
        // A4 in points is 210mm and 297mm each times 72/25.4.
        assertEquals(595.28, a4.getWidthValue(), 0.01);
        assertEquals(841.89, a4.getHeightValue(), 0.01);
        assertEquals(a4, Size.parse("210mm 297mm"));
        assertEquals(new Size(612, 792), new Size(Size.PaperSizes.LETTER));
        // Paper names are case sensitive: "A4" parses but "letter" does not.
        assertThrows(IllegalArgumentException.class, () -> Size.parse("letter"));

        Size landscape = a4.toLandscape();
        assertEquals(a4.getHeightValue(), landscape.getWidthValue());
        // A size that is already portrait comes back as the same instance.
        assertSame(a4, a4.toPortrait());
        assertEquals(a4, landscape.toPortrait());
        assertEquals(Math.sqrt(2), a4.getAspectRatio(), 0.01);
    }

    @Test
    void marginsAndRectanglesParseTheirComponents() {
        // Margin components are read as left, bottom, right, top; each one here is one inch in a
        // different unit.
        Margin margin = Margin.parse("1in 72pt 2.54cm 25.4mm");
        for (Length side : new Length[] { margin.getLeft(), margin.getBottom(), margin.getRight(), margin.getTop() })
            assertEquals(1.0, side.to(Units.INCH), 1e-9);
        assertEquals("72.0pt 72.0pt 72.0pt 72.0pt", new Margin(1, Units.INCH).toString(Units.POINT));
        assertThrows(IllegalArgumentException.class, () -> Margin.parse("1in 1in 1in"));

        // Rectangles parse as x, y, width, height, so the right edge is 10+100 and the top is
        // 20+50.
        Rectangle rect = Rectangle.parse("10pt 20pt 100pt 50pt");
        assertEquals(110, rect.getRight().getValue());
        assertEquals(70, rect.getTop().getValue());
        assertEquals("10.0pt 20.0pt 100.0pt 50.0pt", rect.toString(Units.POINT));

        // Edges given as left 110 and right 10 yield a width of 10-110, and contains still accepts
        // this mirrored rectangle inside the original.
        Rectangle swapped = Rectangle.fromEdges(new Length(110), new Length(70), new Length(10), new Length(20));
        assertEquals(-100, swapped.getWidthValue());
        assertTrue(rect.contains(swapped));
        assertFalse(new Rectangle(0, 0, 50, 50).contains(rect));
    }

    @Test
    void resolutionGivesThePointSizeOfPixels() {
        // 600 pixels at 150 DPI are 4 inches, or 288 points; 300 pixels give 144.
        Size size = new Resolution(150).calculateSize(new com.obbetra.geometry.integer.Size(600, 300));
        assertEquals(new Size(288, 144), size);
        // Each axis has its own DPI: 100 pixels at 100 DPI are 72 points, and at 50 DPI they are
        // 144 points.
        Size anisotropic = new Resolution(100, 50).calculateSize(new com.obbetra.geometry.integer.Size(100, 100));
        assertEquals(new Size(72, 144), anisotropic);
    }
}
