// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.validation;

import standin.Listeners;
import standin.Obj;
import standin.Project;
import standin.pdf.Document;
import standin.pdfa.Validation;

/**
 * Stand-in for a com.obbetra.pdfa.validation.Validator: checks a document with veraPDF, sending
 * each violation to the error listeners, and analyzes it for conversion.
 */
public class Validator extends Obj {

    private final Listeners errorListeners = new Listeners();

    public Validator() {
    }

    public long addErrorHandlerNative(Object listener) {
        return errorListeners.add(listener);
    }

    public boolean removeErrorHandlerNative(long context) {
        return errorListeners.remove(context);
    }

    /**
     * Checks against the options' conformance, or else the document's claimed one. A PDF version
     * (no PDF/A) is met by a file that parses and whose version is not above it.
     */
    public ValidationResult validateNative(Document document, Object documentObject, ValidationOptions options, Object optionsObject) {
        if (document == null)
            throw new IllegalStateException("The document has already been closed.");
        int claimed = Document.conformance(document.document(), document.bytes());
        int conformance = options != null && options.conformance() != null ? options.conformance() : claimed;
        String flavour = Validation.flavour(conformance);
        Validation.Report report = Validation.validate(document.bytes(), document.password(), flavour);
        for (Validation.Violation violation : report.violations())
            error(violation.message(), violation.category(), violation.context(), violation.pageNo(), violation.objectNo());
        if (flavour == null && (claimed & 0xFF00) > conformance) {
            error(String.format("The document's PDF version %X.%X is above the conformance's.", claimed >> 12, claimed >> 8 & 0xF),
                    Validation.FORMAT, "header", 0, 0);
            return new ValidationResult(conformance, false);
        }
        return new ValidationResult(conformance, report.compliant());
    }

    private void error(String message, int category, String context, int pageNo, int objectNo) {
        errorListeners.call("errorHandler", "", message, Project.enumValue("com.obbetra.pdfa.validation.ErrorCategory", category),
                context, pageNo, objectNo);
    }

    /** @throws IllegalArgumentException for a target that is not PDF/A */
    public AnalysisResult analyzeNative(Document document, Object documentObject, AnalysisOptions options, Object optionsObject) {
        if (document == null)
            throw new IllegalStateException("The document has already been closed.");
        AnalysisOptions settings = options != null ? options : new AnalysisOptions();
        if (Validation.flavour(settings.conformance()) == null)
            throw new IllegalArgumentException(String.format("The conformance 0x%04X is not PDF/A.", settings.conformance()));
        return new AnalysisResult(document, settings.conformance(), settings.strictMode());
    }
}
