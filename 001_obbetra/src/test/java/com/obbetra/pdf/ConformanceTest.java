/*
 * Checks how Conformance values are parsed from text, printed back, compared and refused. A value
 * can come from a plain PDF Version, from a PdfAVersion that brings its own PDF version, or from a
 * raw integer, and these tests show that the routes agree on value, version and text.
 */
package com.obbetra.pdf;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ConformanceTest {

    @Test
    void versionsAndPdfALevelsParseAndPrint() {
        Conformance pdfA2u = Conformance.parse("PDF/A-2u");
        assertEquals(0x1702, pdfA2u.getValue());
        assertEquals("PDF/A-2u", pdfA2u.toString());
        assertEquals(new Conformance.Version(1, 7), pdfA2u.getVersion());
        assertEquals(new Conformance.PdfAVersion(2, Conformance.PdfAVersion.Level.U), pdfA2u.getPdfA());
        // Building from the PdfAVersion alone must give an equal value, so part 2 carries PDF 1.7
        // with it and needs no separate version.
        assertEquals(pdfA2u, new Conformance(pdfA2u.getPdfA()));

        Conformance pdf14 = new Conformance(new Conformance.Version(1, 4));
        assertEquals("PDF 1.4", pdf14.toString());
        assertNull(pdf14.getPdfA());
        // Part 1 implies PDF 1.4, in the same way that part 2 implies 1.7.
        assertEquals(new Conformance.Version(1, 4), Conformance.parse("PDF/A-1b").getVersion());
        assertEquals(0x1711, new Conformance(new Conformance.PdfAVersion(3, Conformance.PdfAVersion.Level.B)).getValue());
    }

    @Test
    void conformanceComparesPartsLevelsAndVersions() {
        Conformance a2a = Conformance.parse("PDF/A-2a");
        Conformance a2b = Conformance.parse("PDF/A-2b");
        // Level A meets level B of the same part, but not the reverse. A different part never
        // meets the target, even a later part.
        assertTrue(a2a.conformsTo(a2b));
        assertFalse(a2b.conformsTo(a2a));
        assertFalse(Conformance.parse("PDF/A-3b").conformsTo(a2b));
        // A PDF/A-2 value meets PDF 1.7, the version its part implies, but not 1.6. A plain PDF
        // version never meets a PDF/A target.
        assertTrue(a2b.conformsTo(Conformance.parse("PDF 1.7")));
        assertFalse(a2b.conformsTo(Conformance.parse("PDF 1.6")));
        assertFalse(Conformance.parse("PDF 1.7").conformsTo(a2b));

        assertTrue(new Conformance.Version(1, 7).compareTo(new Conformance.Version(2, 0)) < 0);
        // The ordering puts level B below level A and part 2 below part 3.
        assertTrue(a2b.getPdfA().compareTo(a2a.getPdfA()) < 0);
        assertTrue(a2a.getPdfA().compareTo(Conformance.parse("PDF/A-3b").getPdfA()) < 0);
    }

    @Test
    void unknownConformancesAreRefused() {
        // Parsing is case-sensitive, so the lower-case spelling is refused. Version 1.8 and part 1
        // with level U are refused when they are constructed.
        assertThrows(IllegalArgumentException.class, () -> Conformance.parse("pdf/a-2u"));
        assertThrows(IllegalArgumentException.class, () -> new Conformance(new Conformance.Version(1, 8)));
        assertThrows(IllegalArgumentException.class,
                () -> new Conformance(new Conformance.PdfAVersion(1, Conformance.PdfAVersion.Level.U)));
        // The constructor accepts a raw value of 0, but that value has no PDF/A part, and both
        // toString and getVersion refuse it.
        Conformance unknown = new Conformance(0);
        assertNull(unknown.getPdfA());
        assertThrows(IllegalArgumentException.class, unknown::toString);
        assertThrows(IllegalArgumentException.class, unknown::getVersion);
    }
}
