// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.conversion;

import java.util.Arrays;
import java.util.stream.Collectors;
import standin.Failure;
import standin.Listeners;
import standin.Obj;
import standin.Project;
import standin.pdf.Document;
import standin.pdf.OutputOptions;
import standin.pdfa.Conversion;
import standin.pdfa.Validation;
import standin.pdfa.validation.AnalysisResult;

/**
 * Stand-in for a com.obbetra.pdfa.conversion.Converter: converts an analyzed document to PDF/A,
 * sending each change to the conversion event listeners.
 */
public class Converter extends Obj {

    private static final String PACKAGE = "com.obbetra.pdfa.conversion.";
    private final Listeners eventListeners = new Listeners();

    public Converter() {
    }

    public long addConversionEventHandlerNative(Object listener) {
        return eventListeners.add(listener);
    }

    public boolean removeConversionEventHandlerNative(long context) {
        return eventListeners.remove(context);
    }

    /**
     * Converts to the options' conformance or else the analysis's recommendation, and writes the
     * output only where veraPDF finds that it conforms.
     *
     * @throws Failure 18 for an analysis of another document, a target that is not PDF/A, output
     *         options with encryption, or an output that does not conform
     */
    public Document convertNative(AnalysisResult analysis, Object analysisObject, Document document, Object documentObject,
            Object stream, ConversionOptions options, Object optionsObject, OutputOptions outputOptions, Object outputObject) {
        if (analysis == null || document == null)
            throw new IllegalStateException("The object has already been closed.");
        if (!Arrays.equals(analysis.document().bytes(), document.bytes()))
            throw new Failure(Failure.CONFORMANCE, "The analysis is of another document.");
        int target = options != null && options.conformance() != null ? options.conformance() : analysis.recommended();
        String flavour = Validation.flavour(target);
        if (flavour == null)
            throw new Failure(Failure.CONFORMANCE, String.format("The conformance 0x%04X is not PDF/A.", target));
        if (outputOptions != null && outputOptions.encryption() != null)
            throw new Failure(Failure.CONFORMANCE, "PDF/A does not allow encryption.");
        Conversion.Result result = Conversion.convert(document.bytes(), document.password(), target);
        for (Conversion.Event event : result.events()) {
            eventListeners.call("conversionEventHandler", "", event.message(), Project.enumValue(PACKAGE + "EventSeverity", event.severity()),
                    Project.enumValue(PACKAGE + "EventCategory", event.category()), Project.enumValue(PACKAGE + "EventCode", event.code()),
                    event.context(), event.pageNo());
        }
        if (!result.report().compliant()) {
            throw new Failure(Failure.CONFORMANCE, "The output does not conform to PDF/A-" + flavour + ": " + result.report().violations()
                    .stream().map(Validation.Violation::message).distinct().limit(3).collect(Collectors.joining("; ")));
        }
        Project.write(stream, result.pdf());
        return new Document(result.pdf(), null);
    }
}
