// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfvalidator;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.verapdf.pdfa.validation.profiles.Profiles;
import org.verapdf.pdfa.validation.profiles.ValidationProfile;
import standin.Dispatcher;
import standin.Failure;
import standin.OlderApi;
import standin.Project;
import standin.pdf.Document;
import standin.pdfa.Validation;

/**
 * Stand-in for both versions of com.obbetra.pdfvalidator.PdfValidatorAPI (4.3 and 4.10, a
 * superset): opens a PDF and checks it with the PDF/A engine, as PDF/A-2 (the level the document
 * claims, b where it claims none) or, at reporting level 1, as PDF/UA-1, or by a loaded veraPDF
 * profile. validate answers true where the document complies; otherwise false with code 18 and
 * the report to read, or another code where no check could be made. Each report entry has the
 * code 18 and the message "rule message". 4.3 refuses encrypted, linearized and signed documents,
 * as its Javadoc says; 4.10 validates them.
 */
public class PdfValidatorAPI extends OlderApi {

    private static final String[] CATEGORIES = { "Format", "PDF", "Encryption", "Color", "Rendering",
            "Alternate presentation", "PostScript", "External reference", "Font", "Unicode", "Transparency",
            "Annotation", "Multimedia", "Print", "Appearance", "Action", "Metadata", "Structure", "Optional content",
            "Embedded file", "Signature" };
    /** Compliance values of 004's table at its indexes; any other flavour that complies gives -8. */
    private static final List<String> COMPLIANT = List.of("2a", "2b", "2u", "ua1");

    private static String version;
    private Document document;
    private ValidationProfile profile;
    private final List<Object> errors = new ArrayList<>();
    private int next;
    private int categories;
    private int compliance = -1;

    public PdfValidatorAPI() {
        with("StopOnError", false);
        with("ReportingLevel", 0);
        with("NoTempFiles", false);
    }

    public static void initialize(String versionString) {
        version = versionString;
    }

    public static String getProductVersion() {
        return version;
    }

    /** Nothing is held library-wide: nothing to release. */
    public static void terminate() {
    }

    /** No key is made for the stand-in: every key is refused. */
    public static boolean setLicenseKey(String key) {
        return false;
    }

    public static boolean getLicenseIsValid() {
        return false;
    }

    public static boolean createObject() {
        return attach(new PdfValidatorAPI());
    }

    public static void destroyObject() {
        long handle = (Long) Project.field(Dispatcher.self(), "_handle");
        if (handle != 0)
            ((PdfValidatorAPI) Dispatcher.object(handle)).close();
        detach();
    }

    /** Opens a file; the flags (type of password) change nothing here. */
    public boolean open(String fileName, String password, int flags) {
        return attempt(() -> {
            if (fileName == null || !Files.isRegularFile(Path.of(fileName)))
                throw new Failure(Failure.NOT_FOUND, "The file " + fileName + " does not exist.");
            load(Files.readAllBytes(Path.of(fileName)), password);
        });
    }

    public boolean open(byte[] data, String password, int flags) {
        return attempt(() -> load(data, password));
    }

    public boolean open(Object stream, String password, int flags) {
        return attempt(() -> load(Project.read(stream), password));
    }

    /** @throws Failure 16 not a PDF, 17 a wrong password, 19 (4.3 only) encrypted, linearized or signed */
    private void load(byte[] data, String password) {
        close();
        if (data == null)
            throw new IllegalArgumentException("The data must not be null.");
        Document opened = new Document(data, password);
        String refused = !version.startsWith("4.3.") ? null : opened.document().isEncrypted() ? "encrypted" : opened.getIsLinearizedNative() ? "linearized"
                : opened.getIsSignedNative() ? "signed" : null;
        if (refused != null) {
            opened.close();
            throw new Failure(Failure.UNSUPPORTED_FEATURE, "The document is " + refused + ": it cannot be validated.");
        }
        document = opened;
        errors.clear();
        categories = 0;
        compliance = -1;
    }

    @Override
    public boolean close() {
        return attempt(() -> {
            if (document != null)
                document.close();
            document = null;
        });
    }

    /**
     * Compliance: the value of the flavour checked where it complies, and at level 1 -2, -3 or -8
     * where the document also meets the PDF/A-2 level it claims; where it does not: -6 for
     * PDF/A-2a, -7 for other PDF/A, -1 for PDF/UA (the table has no value for it), -5 where the
     * check fails, -4 for a PDF version above 1.7 (PDF/A-2 and PDF/UA-1 rest on PDF 1.7).
     */
    public boolean validate() {
        return attempt(() -> {
            if (document == null)
                throw new IllegalStateException("No document is open.");
            int level = (Integer) get("ReportingLevel");
            if (level != 0 && level != 1)
                throw new IllegalArgumentException("The reporting level must be 0 (PDF/A) or 1 (PDF/UA).");
            errors.clear();
            next = 0;
            categories = 0;
            compliance = -5;
            int claimed = Document.conformance(document.document(), document.bytes());
            String claim = claimed >= 0x1701 && claimed <= 0x1703 ? Validation.flavour(claimed) : null;
            String flavour = level == 1 ? "ua1" : claim != null ? claim : "2b";
            Validation.Report report = Validation.validate(document.bytes(), document.password(), flavour, profile,
                    (Boolean) get("StopOnError") ? 1 : 0);
            for (Validation.Violation violation : report.violations()) {
                errors.add(Project.make("com.obbetra.pdfvalidator.PdfError", Failure.CONFORMANCE,
                        violation.rule() + " " + violation.message(), violation.pageNo(), violation.category()));
                categories |= violation.category();
            }
            int index = COMPLIANT.indexOf(report.flavour());
            compliance = report.compliant() ? (index < 0 ? -8 : index) : index == 0 ? -6 : index == 3 ? -1 : -7;
            if (compliance == 3 && profile == null && claim != null
                    && Validation.validate(document.bytes(), document.password(), claim).compliant())
                compliance = claim.equals("2a") ? -2 : claim.equals("2b") ? -3 : -8;
            if (document.document().getVersion() > 1.7f) {
                compliance = -4;
                throw new Failure(Failure.CONFORMANCE, "The PDF version " + document.document().getVersion() + " is above 1.7.");
            }
            if (!report.compliant())
                throw new Failure(Failure.CONFORMANCE, "The document does not comply with "
                        + (index == 3 ? "PDF/UA-1" : "PDF/A-" + report.flavour()) + ": " + errors.size() + " errors.");
        });
    }

    public Object getFirstError() {
        next = 0;
        return getNextError();
    }

    /** The next report entry, null after the last. */
    public Object getNextError() {
        return next < errors.size() ? errors.get(next++) : null;
    }

    public int getCategories() {
        return categories;
    }

    /** The names of the set bits, separated by commas. */
    public String getCategoryText(int category) {
        List<String> names = new ArrayList<>();
        for (int bit = 0; bit < CATEGORIES.length; bit++) {
            if ((category & 1 << bit) != 0)
                names.add(CATEGORIES[bit]);
        }
        return String.join(", ", names);
    }

    public int getCompliance() {
        return compliance;
    }

    /** Loads a veraPDF validation profile, which validate checks from then on. */
    public boolean setProfile(String profilePath) {
        return attempt(() -> {
            if (profilePath == null || !Files.isRegularFile(Path.of(profilePath)))
                throw new Failure(Failure.NOT_FOUND, "The file " + profilePath + " does not exist.");
            profile(Files.readAllBytes(Path.of(profilePath)));
        });
    }

    public boolean setProfile(byte[] profileData) {
        return attempt(() -> profile(profileData));
    }

    public boolean setProfile(Object profileStream) {
        return attempt(() -> profile(Project.read(profileStream)));
    }

    /** @throws IllegalArgumentException for data that is not a veraPDF profile */
    private void profile(byte[] data) {
        try {
            ValidationProfile loaded = Profiles.profileFromXml(new ByteArrayInputStream(data));
            if (loaded.getRules().isEmpty())
                throw new IllegalArgumentException("The profile has no rules.");
            profile = loaded;
        } catch (Exception e) {
            throw e instanceof IllegalArgumentException ? (IllegalArgumentException) e
                    : new IllegalArgumentException("The data is not a validation profile: " + e.getMessage(), e);
        }
    }
}
