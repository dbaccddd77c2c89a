/*
 * Represents a PDF conformance as a single integer code, covering plain PDF versions 1.0 to 2.0
 * and PDF/A parts 1 to 3 at their levels. A code can be built from an int, a Version or a
 * PdfAVersion, and decoded back through getVersion and getPdfA; conformsTo compares two codes
 * using those decodings. Two static maps, built once when the class loads, translate codes to
 * display strings and back for toString and parse.
 */
package com.obbetra.pdf;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class Conformance {
    /**
     * Codes stored in value: plain versions keep major and minor in the high byte, e.g. 1.7 is
     * 0x1700, and the PDF/A entries share that high byte with their underlying version, so
     * PDF/A-2u is 0x1702 and PDF/A-3u is 0x1712.
     */
    private static class COMPLIANCE {
        public static final int ePDF10 = 4096; // 0x1000
        public static final int ePDF11 = 4352; // 0x1100
        public static final int ePDF12 = 4608; // 0x1200
        public static final int ePDF13 = 4864; // 0x1300
        public static final int ePDF14 = 5120; // 0x1400
        public static final int ePDF15 = 5376; // 0x1500
        public static final int ePDF16 = 5632; // 0x1600
        public static final int ePDF17 = 5888; // 0x1700

        public static final int ePDF20 = 8192; // 0x2000

        public static final int ePDFA1b = 5121; // 0x1401
        public static final int ePDFA1a = 5122; // 0x1402
        public static final int ePDFA2b = 5889; // 0x1701
        public static final int ePDFA2u = 5890; // 0x1702
        public static final int ePDFA2a = 5891; // 0x1703
        public static final int ePDFA3b = 5905; // 0x1711
        public static final int ePDFA3u = 5906; // 0x1712
        public static final int ePDFA3a = 5907; // 0x1713
    }

    /**
     * Plain major.minor pair with value equality; toString gives e.g. "1.7".
     */
    public static class Version implements Comparable<Version> {
        private int major;
        private int minor;

        public Version(int major, int minor) {
            this.major = major;
            this.minor = minor;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }

        @Override
        public String toString() {
            return String.format("%d.%d", major, minor);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof Version))
                return false;

            if (((Version)o).major != major)
                return false;

            if (((Version)o).minor != minor)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(major, minor);
        }

        /**
         * Orders by major, then by minor, using subtraction, so Version(1,7) against Version(2,0)
         * returns 1 - 2 = -1; only the sign is meaningful.
         */
        @Override
        public int compareTo(Version version) {
            if (this.major != version.major)
                return this.major - version.major;

            return this.minor - version.minor;
        }
    }

    /**
     * PDF/A part plus conformance level; toString lowercases the level, so part 2 with Level.U
     * prints "PDF/A-2u".
     */
    public static class PdfAVersion implements Comparable<PdfAVersion> {
        /**
         * Levels are ranked B=1, U=2, A=3, and both compareTo and conformsTo rely on these numbers
         * for ordering.
         */
        public enum Level {
            B(1),
            U(2),
            A(3);

            private int value;

            Level(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }

            @Override
            public String toString() {
                switch (this) {
                    case B:
                        return "B";

                    case U:
                        return "U";

                    case A:
                        return "A";

                    default:
                        throw new IllegalArgumentException(String.format("Invalid PDF/A level %d.", value));
                }
            }
        }

        private int part;
        private Level level;

        public PdfAVersion(int part, Level level) {
            this.part = part;
            this.level = level;
        }

        public int getPart() {
            return part;
        }

        public Level getLevel() {
            return level;
        }

        @Override
        public String toString() {
            return String.format("PDF/A-%d%s", part, level.toString().toLowerCase());
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof PdfAVersion))
                return false;

            if (((PdfAVersion)o).part != part)
                return false;

            if (((PdfAVersion)o).level != level)
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            return Objects.hash(part, level);
        }

        /**
         * Orders by part first, then by level rank, so PDF/A-2a (part 2, rank 3) sorts after
         * PDF/A-2b (rank 1) but before PDF/A-3b.
         */
        @Override
        public int compareTo(PdfAVersion version) {
            if (this.part != version.part)
                return this.part - version.part;

            return this.level.getValue() - version.level.getValue();
        }
    }

    /**
     * The single code on which equality, hashing and all decoding depend.
     */
    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Accepts any int without checking it; an unknown code fails only later, when getVersion or
     * toString throws IllegalArgumentException, while getPdfA just returns null.
     */
    public Conformance(int value) {
        this.value = value;
    }

    /**
     * Only 1.0 to 1.7 and 2.0 are accepted; any other pair, e.g. Version(2,1), throws
     * IllegalArgumentException. Version(1,4) gives 0x1400, the same code that plain PDF 1.4 uses.
     */
    public Conformance(Version version) {
        switch (version.getMajor()) {
            case 1:
                switch (version.getMinor()) {
                    case 0:
                        value = COMPLIANCE.ePDF10;
                        break;

                    case 1:
                        value = COMPLIANCE.ePDF11;
                        break;

                    case 2:
                        value = COMPLIANCE.ePDF12;
                        break;

                    case 3:
                        value = COMPLIANCE.ePDF13;
                        break;

                    case 4:
                        value = COMPLIANCE.ePDF14;
                        break;

                    case 5:
                        value = COMPLIANCE.ePDF15;
                        break;

                    case 6:
                        value = COMPLIANCE.ePDF16;
                        break;

                    case 7:
                        value = COMPLIANCE.ePDF17;
                        break;

                    default:
                        throw new IllegalArgumentException(String.format("Invalid version %s.", version.toString()));
                }

                break;

            case 2:
                switch (version.getMinor()) {
                    case 0:
                        value = COMPLIANCE.ePDF20;
                        break;

                    default:
                        throw new IllegalArgumentException(String.format("Invalid version %s.", version.toString()));
                }

                break;

            default:
                throw new IllegalArgumentException(String.format("Invalid version %s.", version.toString()));
        }
    }

    /**
     * Part 1 has no U level, so PdfAVersion(1, Level.U) reaches the default branch and throws;
     * parts 2 and 3 accept B, U and A, and any part outside 1 to 3 throws.
     */
    public Conformance(PdfAVersion version) {
        switch (version.getPart()) {
            case 1:
                switch (version.getLevel()) {
                    case B:
                        value = COMPLIANCE.ePDFA1b;
                        break;

                    case A:
                        value = COMPLIANCE.ePDFA1a;
                        break;

                    default:
                        throw new IllegalArgumentException(String.format("Invalid PDF/A-1 level %s.", version.getLevel().toString()));
                }

                break;

            case 2:
                switch (version.getLevel()) {
                    case B:
                        value = COMPLIANCE.ePDFA2b;
                        break;

                    case U:
                        value = COMPLIANCE.ePDFA2u;
                        break;

                    case A:
                        value = COMPLIANCE.ePDFA2a;
                        break;

                    default:
                        throw new IllegalArgumentException(String.format("Invalid PDF/A-2 level %s.", version.getLevel().toString()));
                }

                break;

            case 3:
                switch (version.getLevel()) {
                    case B:
                        value = COMPLIANCE.ePDFA3b;
                        break;

                    case U:
                        value = COMPLIANCE.ePDFA3u;
                        break;

                    case A:
                        value = COMPLIANCE.ePDFA3a;
                        break;

                    default:
                        throw new IllegalArgumentException(String.format("Invalid PDF/A-3 level %s.", version.getLevel().toString()));
                }

                break;

            default:
                throw new IllegalArgumentException(String.format("Invalid PDF/A part %d.", version.getPart()));
        }
    }

    /**
     * Each PDF/A code maps to its underlying PDF version: PDF/A-1 codes give 1.4, and PDF/A-2 and
     * PDF/A-3 codes give 1.7. A code outside the table throws IllegalArgumentException, which
     * makes conformsTo throw for it as well.
     */
    public Version getVersion() {
        switch (value) {
            case COMPLIANCE.ePDF10:
                return new Version(1, 0);

            case COMPLIANCE.ePDF11:
                return new Version(1, 1);

            case COMPLIANCE.ePDF12:
                return new Version(1, 2);

            case COMPLIANCE.ePDF13:
                return new Version(1, 3);

            case COMPLIANCE.ePDF14:
            case COMPLIANCE.ePDFA1b:
            case COMPLIANCE.ePDFA1a:
                return new Version(1, 4);

            case COMPLIANCE.ePDF15:
                return new Version(1, 5);

            case COMPLIANCE.ePDF16:
                return new Version(1, 6);

            case COMPLIANCE.ePDF17:
            case COMPLIANCE.ePDFA2b:
            case COMPLIANCE.ePDFA2u:
            case COMPLIANCE.ePDFA2a:
            case COMPLIANCE.ePDFA3b:
            case COMPLIANCE.ePDFA3u:
            case COMPLIANCE.ePDFA3a:
                return new Version(1, 7);

            case COMPLIANCE.ePDF20:
                return new Version(2, 0);

            default:
                throw new IllegalArgumentException(String.format("Invalid conformance %d.", value));
        }
    }

    /**
     * Returns null for plain PDF version codes and for unknown codes; conformsTo relies on that
     * null to tell PDF/A apart.
     */
    public PdfAVersion getPdfA() {
        switch (value) {
            case COMPLIANCE.ePDFA1b:
                return new PdfAVersion(1, PdfAVersion.Level.B);

            case COMPLIANCE.ePDFA1a:
                return new PdfAVersion(1, PdfAVersion.Level.A);

            case COMPLIANCE.ePDFA2b:
                return new PdfAVersion(2, PdfAVersion.Level.B);

            case COMPLIANCE.ePDFA2u:
                return new PdfAVersion(2, PdfAVersion.Level.U);

            case COMPLIANCE.ePDFA2a:
                return new PdfAVersion(2, PdfAVersion.Level.A);

            case COMPLIANCE.ePDFA3b:
                return new PdfAVersion(3, PdfAVersion.Level.B);

            case COMPLIANCE.ePDFA3u:
                return new PdfAVersion(3, PdfAVersion.Level.U);

            case COMPLIANCE.ePDFA3a:
                return new PdfAVersion(3, PdfAVersion.Level.A);
        }

        return null;
    }

    /**
     * Asymmetric: PDF/A-2a conforms to PDF/A-2b (same part, rank 3 >= 1) but not the reverse;
     * PDF/A-2b conforms to plain PDF 1.7 because both decode to 1.7; plain PDF 1.7 conforms to no
     * PDF/A code. A null argument throws NullPointerException at conformance.getPdfA().
     */
    public boolean conformsTo(Conformance conformance) {
        PdfAVersion pdfA = getPdfA();
        PdfAVersion otherPdfA = conformance.getPdfA();

        if (pdfA != null) {
            if (otherPdfA != null)
                // Both conformances are PDF/A; return true if the same part
                // and at least its required level.

                return pdfA.part == otherPdfA.part && pdfA.level.getValue() >= otherPdfA.level.getValue();

            // This conformance is PDF/A; the other conformance is not PDF/A.
            // Return true if both have the same PDF version.

            return getVersion().equals(conformance.getVersion());
        }

        else {
            if (otherPdfA != null)
                // This conformance is not PDF/A; the other conformance is
                // PDF/A, so this conformance does not conform to it.

                return false;

            // Neither conformances are PDF/A. Return true if the same version.

            return getVersion().equals(conformance.getVersion());
        }
    }

    /**
     * Display names for all seventeen known codes; parse depends on each name being distinct so
     * the reverse map loses no entry.
     */
    private static Map<Integer, String> toString = Collections.unmodifiableMap(new ConcurrentHashMap<Integer, String>() {{
        put(COMPLIANCE.ePDFA2a, "PDF/A-2a");
        put(COMPLIANCE.ePDFA2b, "PDF/A-2b");
        put(COMPLIANCE.ePDFA2u, "PDF/A-2u");
        put(COMPLIANCE.ePDFA3a, "PDF/A-3a");
        put(COMPLIANCE.ePDFA3b, "PDF/A-3b");
        put(COMPLIANCE.ePDFA3u, "PDF/A-3u");
        put(COMPLIANCE.ePDFA1a, "PDF/A-1a");
        put(COMPLIANCE.ePDFA1b, "PDF/A-1b");
        put(COMPLIANCE.ePDF14, "PDF 1.4");
        put(COMPLIANCE.ePDF15, "PDF 1.5");
        put(COMPLIANCE.ePDF16, "PDF 1.6");
        put(COMPLIANCE.ePDF17, "PDF 1.7");
        put(COMPLIANCE.ePDF20, "PDF 2.0");
        put(COMPLIANCE.ePDF10, "PDF 1.0");
        put(COMPLIANCE.ePDF11, "PDF 1.1");
        put(COMPLIANCE.ePDF12, "PDF 1.2");
        put(COMPLIANCE.ePDF13, "PDF 1.3");
    }});

    /**
     * Reverse of toString, filled by the static block below. That block must stay after the
     * toString field declaration: static initializers run in textual order, and toString would
     * otherwise still be null.
     */
    private static Map<String, Integer> conformances;

    static {
        ConcurrentHashMap<String, Integer> map = new ConcurrentHashMap<String, Integer>();

        for (Map.Entry<Integer, String> entry : toString.entrySet())
            map.put(entry.getValue(), entry.getKey());

        conformances = Collections.unmodifiableMap(map);
    }

    /**
     * Uses the display table, so a code built from an unlisted int throws instead of returning a
     * fallback string.
     */
    @Override
    public String toString() {
        String s = toString.get(value);

        if (s == null)
            throw new IllegalArgumentException(String.format("Invalid conformance %d.", value));

        return s;
    }

    /**
     * Exact, case-sensitive lookup of the names toString produces: "PDF/A-2u" gives code 0x1702,
     * while "pdf/a-2u" throws IllegalArgumentException. A null string makes the underlying
     * ConcurrentHashMap throw NullPointerException.
     */
    public static Conformance parse(String s) {
        Integer integer = conformances.get(s);

        if (integer == null)
            throw new IllegalArgumentException(String.format("Invalid conformance %s.", s));

        return new Conformance(integer.intValue());
    }

    /**
     * Equality and hashing use only the integer code, so new Conformance(new Version(1,4)) equals
     * new Conformance(0x1400).
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Conformance))
            return false;

        return ((Conformance)o).value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }
}
