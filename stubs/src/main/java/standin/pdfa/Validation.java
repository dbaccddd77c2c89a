// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.verapdf.gf.foundry.VeraGreenfieldFoundryProvider;
import org.verapdf.pdfa.Foundries;
import org.verapdf.pdfa.PDFAParser;
import org.verapdf.pdfa.PDFAValidator;
import org.verapdf.pdfa.flavours.PDFAFlavour;
import org.verapdf.pdfa.results.TestAssertion;
import org.verapdf.pdfa.results.ValidationResult;
import org.verapdf.pdfa.validation.profiles.Profiles;
import org.verapdf.pdfa.validation.profiles.Rule;
import org.verapdf.pdfa.validation.profiles.ValidationProfile;
import standin.Failure;

/**
 * Checks a PDF against a PDF/A or PDF/UA flavour with veraPDF, for every API that validates
 * (pdfa.validation, pdfa.conversion, the older validator and converter). Each violation has one
 * category bit, the bits of ErrorCategory and of the older PdfError.
 */
public final class Validation {

    public static final int FORMAT = 1, PDF = 1 << 1, ENCRYPTION = 1 << 2, COLOR = 1 << 3, RENDERING = 1 << 4,
            ALTERNATE = 1 << 5, POST_SCRIPT = 1 << 6, EXTERNAL = 1 << 7, FONT = 1 << 8, UNICODE = 1 << 9,
            TRANSPARENCY = 1 << 10, ANNOTATION = 1 << 11, MULTIMEDIA = 1 << 12, PRINT = 1 << 13, APPEARANCE = 1 << 14,
            ACTION = 1 << 15, METADATA = 1 << 16, STRUCTURE = 1 << 17, OPTIONAL_CONTENT = 1 << 18,
            EMBEDDED_FILE = 1 << 19, SIGNATURE = 1 << 20;

    /** Failed checks reported per rule at most, as veraPDF's own tools do by default. */
    private static final int MAX_PER_RULE = 100;
    private static final Pattern PAGE = Pattern.compile("pages\\[(\\d+)\\]");
    private static final Pattern OBJECT = Pattern.compile("\\((\\d+) \\d+ obj");

    static {
        VeraGreenfieldFoundryProvider.initialise();
    }

    private Validation() {
    }

    /**
     * One failed check: the rule (clause-test, e.g. 6.2.11.4.1-1), its message, one category
     * bit, where it failed (veraPDF's path), the page (1-based, 0 for none) and the object
     * number (0 for none).
     */
    public record Violation(String rule, String message, int category, String context, int pageNo, int objectNo) {
    }

    /** The result of one check: the flavour checked, whether the PDF complies and why not. */
    public record Report(String flavour, boolean compliant, List<Violation> violations) {
    }

    /** The veraPDF flavour of a PDF/A conformance code (1a, 1b, 2a, 2b, 2u, 3a, 3b, 3u); null for others. */
    public static String flavour(int conformance) {
        switch (conformance) {
        case 0x1401: return "1b";
        case 0x1402: return "1a";
        case 0x1701: return "2b";
        case 0x1702: return "2u";
        case 0x1703: return "2a";
        case 0x1711: return "3b";
        case 0x1712: return "3u";
        case 0x1713: return "3a";
        default: return null;
        }
    }

    /**
     * Checks a PDF.
     *
     * @param pdf the file's bytes
     * @param password its password, or null
     * @param flavour a PDF/A flavour of {@link #flavour(int)}, ua1 for PDF/UA-1, or null to parse
     *        the file only (a plain PDF version: no rules)
     * @throws Failure 21 where veraPDF cannot parse or check the file
     */
    public static Report validate(byte[] pdf, String password, String flavour) {
        return validate(pdf, password, flavour, null, 0);
    }

    /**
     * Checks a PDF against a flavour's rules or a profile's.
     *
     * @param profile the rules to check instead of the flavour's (its own flavour parses the
     *        file), or null
     * @param maxFailures failed checks after which the check stops, 0 for no limit
     */
    public static Report validate(byte[] pdf, String password, String flavour, ValidationProfile profile, int maxFailures) {
        PDFAFlavour target = profile != null ? profile.getPDFAFlavour()
                : flavour == null ? PDFAFlavour.PDFA_1_B : PDFAFlavour.byFlavourId(flavour);
        if (target == PDFAFlavour.NO_FLAVOUR)
            throw new IllegalArgumentException("Unknown flavour " + flavour + ".");
        try (PDFAParser parser = Foundries.defaultInstance().createParser(new ByteArrayInputStream(pdf), target, password)) {
            if (flavour == null && profile == null)
                return new Report(null, parser.getRoot() != null, List.of());
            ValidationProfile rules = profile != null ? profile : Profiles.getVeraProfileDirectory().getValidationProfileByFlavour(target);
            try (PDFAValidator validator = Foundries.defaultInstance().createFailFastValidator(rules, maxFailures, MAX_PER_RULE, false, true, false)) {
                ValidationResult result = validator.validate(parser);
                List<Violation> violations = new ArrayList<>();
                for (TestAssertion assertion : result.getTestAssertions()) {
                    if (assertion.getStatus() != TestAssertion.Status.FAILED)
                        continue;
                    Rule rule = validator.getProfile().getRuleByRuleId(assertion.getRuleId());
                    String context = assertion.getLocation() == null ? "" : assertion.getLocation().getContext();
                    String message = assertion.getErrorMessage() != null ? assertion.getErrorMessage() : assertion.getMessage();
                    violations.add(new Violation(assertion.getRuleId().getClause() + "-" + assertion.getRuleId().getTestNumber(),
                            message, category(rule), context, number(PAGE, context, 1), number(OBJECT, context, 0)));
                }
                return new Report(target.getId(), result.isCompliant(), violations);
            }
        } catch (Exception e) {
            throw new Failure(Failure.PROCESSING, "The document cannot be validated: " + e.getMessage(), e);
        }
    }

    /** The last number matched in a veraPDF path, plus offset; 0 where there is none. */
    private static int number(Pattern pattern, String context, int offset) {
        Matcher matcher = pattern.matcher(context);
        int number = -1;
        while (matcher.find())
            number = Integer.parseInt(matcher.group(1));
        return number < 0 ? 0 : number + offset;
    }

    /** The category of a rule, from the type of object it checks and, for general types, its text. */
    static int category(Rule rule) {
        String object = rule.getObject();
        String clause = rule.getRuleId().getClause();
        String text = rule.getDescription().toLowerCase(Locale.ROOT);
        if (clause.startsWith("6.2.11.7") || clause.startsWith("6.3.8") || clause.startsWith("7.21.7"))
            return UNICODE;
        if (clause.startsWith("7.18.") && !object.equals("PDMediaClip"))
            return ANNOTATION; // PDF/UA-1's annotation rules; its media clip rules are multimedia
        if (object.matches(".*(Font|Glyph|CMap).*"))
            return FONT;
        if (object.matches("XMP.*|.*Metadata|PDF.*Identification|ExtensionSchema.*|MainXMPPackage|CosInfo"))
            return METADATA;
        if (object.matches("PD(Device|ICCBased|Separation|Lab|Cal|Indexed).*|ICC.*|.*OutputIntent.*"))
            return COLOR;
        if (object.matches("PDOC.*|SETOC.*") || text.contains("ocproperties"))
            return OPTIONAL_CONTENT;
        if (object.matches(".*Action.*") || text.matches(".*(actions|\\baa (entry|key)|a or aa keys).*"))
            return ACTION;
        if (object.matches("SE.*|PDStruct.*|PDMarkInfo|CosLang"))
            return STRUCTURE;
        if (object.matches("PDSig.*|PKCS.*|PDPerms"))
            return SIGNATURE;
        if (object.matches("EmbeddedFile|CosFileSpecification") || text.contains("embeddedfiles"))
            return EMBEDDED_FILE;
        if (object.equals("PDEncryption") || text.contains("encrypt"))
            return ENCRYPTION;
        if (object.equals("PDMediaClip"))
            return MULTIMEDIA;
        if (text.matches(".*(markinfo|structure|tagged).*"))
            return STRUCTURE;
        if (object.matches("PDGroup|CosBM") || text.matches(".*(transparen|smask|soft mask|blend mode|\\bca key).*"))
            return TRANSPARENCY;
        if (text.contains("postscript"))
            return POST_SCRIPT;
        if (text.contains("alternate"))
            return ALTERNATE;
        if (text.matches(".*(\\bopi\\b|external|reference xobject).*"))
            return EXTERNAL;
        if (object.equals("CosRenderingIntent") || text.matches(".*(rendering intent|halftone|\\btr2? key|interpolate).*"))
            return RENDERING;
        if (text.contains("metadata"))
            return METADATA;
        if (text.contains("xref"))
            return FORMAT;
        if (text.contains("appearance"))
            return APPEARANCE;
        if (object.contains("Annot"))
            return text.matches(".*(print flag|\\bf key).*") ? PRINT : ANNOTATION;
        return object.startsWith("Cos") ? FORMAT : PDF;
    }
}
