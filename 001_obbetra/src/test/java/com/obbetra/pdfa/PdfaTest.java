/*
 * Validates, analyzes and converts PDFs against PDF/A through Validator and the pdfa Converter.
 * The inputs are built with PDFBox: a plain one-page text PDF, the same PDF with a false PDF/A
 * claim in its metadata, and one with transparency, an embedded file, a JavaScript action and an
 * empty signature field. Validation sends errors to listeners as it runs and then returns a
 * result. Analysis returns an AnalysisResult, which the Converter needs together with the same
 * open Document. Conversion sends events to its own listeners and writes to a MemoryStream, and
 * most tests then validate that output and expect zero errors.
 */
package com.obbetra.pdfa;

import static org.junit.jupiter.api.Assertions.*;

import com.obbetra.ConformanceException;
import com.obbetra.Pdfs;
import com.obbetra.ProcessingException;
import com.obbetra.pdf.Conformance;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.Encryption;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.pdf.Permission;
import com.obbetra.pdfa.conversion.ConversionOptions;
import com.obbetra.pdfa.conversion.Converter;
import com.obbetra.pdfa.conversion.EventCategory;
import com.obbetra.pdfa.conversion.EventCode;
import com.obbetra.pdfa.validation.AnalysisOptions;
import com.obbetra.pdfa.validation.AnalysisResult;
import com.obbetra.pdfa.validation.ErrorCategory;
import com.obbetra.pdfa.validation.ValidationOptions;
import com.obbetra.pdfa.validation.ValidationResult;
import com.obbetra.pdfa.validation.Validator;
import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.junit.jupiter.api.Test;

/** PDF/A validation, analysis and conversion; veraPDF starts once for the whole class. */
class PdfaTest {

    /**
     * The target most tests use, and also the one that analysis recommends for the plain PDF.
     */
    private static final Conformance PDFA_2B = Conformance.parse("PDF/A-2b");

    private static Document open(byte[] bytes) throws Exception {
        return Document.open(Pdfs.stream(bytes));
    }

    /** A plain PDF with a line in Helvetica, which is not embedded. */
    private static byte[] plain() throws Exception {
        return Pdfs.bytes(Pdfs.text(1));
    }

    /** Validates as the given conformance, returning the errors that a listener received. */
    private static List<Validator.Error> errors(byte[] bytes, Conformance conformance, boolean conforming) throws Exception {
        // Errors are collected through the listener rather than read from the result, so they are
        // kept in the order they arrive.
        List<Validator.Error> errors = new ArrayList<>();
        Validator validator = new Validator();
        validator.addErrorListener(errors::add);
        ValidationOptions options = new ValidationOptions();
        options.setConformance(conformance);
        try (Document document = open(bytes)) {
            // The result must name the requested conformance. The message listing the errors is
            // built only if the conformity check fails.
            ValidationResult result = validator.validate(document, options);
            assertEquals(conformance, result.getConformance());
            assertEquals(conforming, result.getIsConforming(), () -> errors.stream().map(Validator.Error::getMessage).toList().toString());
        }
        return errors;
    }

    /**
     * Analysis and conversion run on one open Document, and the converted Document must already
     * report the target. The bytes are read only after both documents are closed.
     */
    private static byte[] convert(byte[] bytes, Conformance target, List<Converter.ConversionEvent> events) throws Exception {
        Converter converter = new Converter();
        converter.addConversionEventListener(events::add);
        ConversionOptions options = new ConversionOptions();
        options.setConformance(target);
        MemoryStream out = new MemoryStream();
        try (Document document = open(bytes);
                Document converted = converter.convert(new Validator().analyze(document), document, out, options)) {
            assertEquals(target, converted.getConformance());
        }
        return out.toByteArray();
    }

    /** The events as "code category", e.g. "SUBSTITUTED_FONT SUBSTITUTED_FONT". */
    private static Set<String> kinds(List<Converter.ConversionEvent> events) {
        // Joining code and category with a space lets a test match both in one string, and the set
        // collapses repeated events.
        return events.stream().map(e -> e.getCode() + " " + e.getCategory()).collect(Collectors.toSet());
    }

    @Test
    void validationAsPdfA2bReportsTheFontThatIsNotEmbedded() throws Exception {
        // The plain PDF fails PDF/A-2b, and the first FONT error must name the font that is not
        // embedded.
        List<Validator.Error> errors = errors(plain(), PDFA_2B, false);
        Validator.Error font = errors.stream().filter(e -> e.getCategory() == ErrorCategory.FONT).findFirst().orElseThrow();
        assertTrue(font.getMessage().contains("not embedded"), font.getMessage());
        assertTrue(font.getContext().contains("Helvetica"), font.getContext());
        // Page numbers are one-based, and the object number points to an actual PDF object, so it
        // is above 0.
        assertEquals(1, font.getPageNo());
        assertTrue(font.getObjectNo() > 0);
        // Metadata and colour errors are reported alongside the font error.
        assertTrue(errors.stream().anyMatch(e -> e.getCategory() == ErrorCategory.METADATA));
        assertTrue(errors.stream().anyMatch(e -> e.getCategory() == ErrorCategory.COLOR));
    }

    @Test
    void analysisRecommendsConversionAndLowersWhatCannotBeReached() throws Exception {
        try (Document document = open(plain())) {
            AnalysisResult analysis = new Validator().analyze(document);
            // The plain PDF has no PDF/A claim, so its conformance has no PDF/A part, yet PDF/A-2b
            // is recommended.
            assertNull(analysis.getConformance().getPdfA());
            assertEquals(PDFA_2B, analysis.getRecommendedConformance());
            assertFalse(analysis.getIsConforming());
            assertTrue(analysis.getIsConversionRecommended());
            assertFalse(analysis.getIsSigned());
            assertFalse(analysis.getHasEmbeddedFiles());
            assertEquals(1, analysis.getFontCount());

            AnalysisOptions options = new AnalysisOptions();
            // Asking for PDF/A-2a, whose structure tree this PDF lacks, lowers the recommendation
            // to PDF/A-2u, not to 2b.
            options.setConformance(Conformance.parse("PDF/A-2a"));
            assertEquals(Conformance.parse("PDF/A-2u"), new Validator().analyze(document, options).getRecommendedConformance());
        }
    }

    @Test
    void convertsToPdfA2bThatValidates() throws Exception {
        List<Converter.ConversionEvent> events = new ArrayList<>();
        byte[] output;
        try (Document document = open(plain())) {
            Converter converter = new Converter();
            converter.addConversionEventListener(events::add);
            MemoryStream out = new MemoryStream();
            // With no options, the conversion takes its target from the analysis, which here is
            // PDF/A-2b.
            try (Document converted = converter.convert(new Validator().analyze(document), document, out)) {
                assertEquals(PDFA_2B, converted.getConformance());
                assertEquals(1, converted.getPageCount());
            }
            output = out.toByteArray();
        }
        // The font substitution event carries the font name and a one-based page number, and its
        // code and category share the same name.
        Converter.ConversionEvent font = events.stream().filter(e -> e.getCode() == EventCode.SUBSTITUTED_FONT).findFirst().orElseThrow();
        assertEquals(EventCategory.SUBSTITUTED_FONT, font.getCategory());
        assertEquals("Helvetica", font.getContext());
        assertEquals(1, font.getPageNo());
        // Generating an output intent is reported under the MANAGED_COLORS category.
        assertTrue(kinds(events).contains("GENERATED_OUTPUT_INTENT MANAGED_COLORS"));
        // The converted bytes must validate as conforming and must also produce no error events at
        // all.
        assertEquals(List.of(), errors(output, PDFA_2B, true));
    }

    @Test
    void removedListenerReceivesNothing() throws Exception {
        List<Validator.Error> kept = new ArrayList<>();
        List<Validator.Error> removed = new ArrayList<>();
        Validator validator = new Validator();
        // The listener is kept in a variable so that the same instance can be removed. Evaluating
        // removed::add a second time gives an object that is not guaranteed to be equal.
        Validator.ErrorListener listener = removed::add;
        validator.addErrorListener(kept::add);
        validator.addErrorListener(listener);
        validator.removeErrorListener(listener);
        ValidationOptions options = new ValidationOptions();
        options.setConformance(PDFA_2B);
        try (Document document = open(plain())) {
            assertFalse(validator.validate(document, options).getIsConforming());
        }
        // The kept listener still receives errors, and the removed one receives none.
        assertFalse(kept.isEmpty());
        assertTrue(removed.isEmpty());
    }

    @Test
    void theClaimIsCheckedInStrictModeAndTrustedOtherwise() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        // Only the claim is added, so falseClaim says PDF/A-2b while its content still fails that
        // level.
        Pdfs.claimPdfA(pdf, 2, "B");
        byte[] falseClaim = Pdfs.bytes(pdf);
        // converted is a PDF/A-2b file that actually holds, produced by convert from the plain
        // PDF.
        byte[] converted = convert(plain(), PDFA_2B, new ArrayList<>());

        try (Document claim = open(falseClaim); Document holds = open(converted); Document none = open(plain())) {
            Validator validator = new Validator();
            // Without options, validate uses the document's own conformance, which for a file with
            // no claim is its PDF version.
            ValidationResult version = validator.validate(none); // no claim: its PDF version, which it meets
            assertEquals(none.getConformance(), version.getConformance());
            assertTrue(version.getIsConforming());
            // When a claim is present, the claim becomes the target and is checked, so the false
            // claim fails.
            ValidationResult result = validator.validate(claim);
            assertEquals(PDFA_2B, result.getConformance());
            assertFalse(result.getIsConforming());
            assertTrue(validator.validate(holds).getIsConforming());

            // Analysis is strict by default and checks the claim, so it recommends conversion.
            AnalysisResult strict = validator.analyze(claim);
            assertFalse(strict.getIsConforming());
            assertTrue(strict.getIsConversionRecommended());
            AnalysisOptions trusting = new AnalysisOptions();
            trusting.setStrictMode(false);
            // With strict mode off, the claim is accepted without checking, and the same file
            // counts as conforming.
            assertTrue(validator.analyze(claim, trusting).getIsConforming());
            // A file whose claim holds needs no conversion.
            assertFalse(validator.analyze(holds).getIsConversionRecommended());
        }
    }

    @Test
    void convertsToPart1AndPart3() throws Exception {
        PDDocument pdf = Pdfs.text(1);
        PDPage page = pdf.getPage(0);
        // A half-transparent fill is appended after the existing content, so the page uses
        // transparency.
        try (PDPageContentStream content = new PDPageContentStream(pdf, page, PDPageContentStream.AppendMode.APPEND, true)) {
            PDExtendedGraphicsState half = new PDExtendedGraphicsState();
            half.setNonStrokingAlphaConstant(0.5f);
            content.setGraphicsStateParameters(half);
            content.addRect(72, 72, 100, 100);
            content.fill();
        }
        // The embedded file is reached through the name tree in the catalog.
        PDComplexFileSpecification file = new PDComplexFileSpecification();
        file.setFile("note.txt");
        file.setEmbeddedFile(new PDEmbeddedFile(pdf, new ByteArrayInputStream("a note".getBytes())));
        PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
        files.setNames(Map.of("note.txt", file));
        PDDocumentNameDictionary names = new PDDocumentNameDictionary(pdf.getDocumentCatalog());
        names.setEmbeddedFiles(files);
        pdf.getDocumentCatalog().setNames(names);
        // A JavaScript action runs when the document opens.
        pdf.getDocumentCatalog().setOpenAction(new PDActionJavaScript("app.alert('hi');"));
        PDAcroForm form = new PDAcroForm(pdf);
        pdf.getDocumentCatalog().setAcroForm(form);
        PDSignatureField field = new PDSignatureField(form); // empty: its widget has no appearance
        // The widget is placed on the page but carries no signature value.
        field.getWidgets().get(0).setRectangle(new PDRectangle(300, 72, 150, 40));
        page.getAnnotations().add(field.getWidgets().get(0));
        form.getFields().add(field);
        byte[] input = Pdfs.bytes(pdf);

        List<Converter.ConversionEvent> events = new ArrayList<>();
        Conformance part1 = Conformance.parse("PDF/A-1b");
        // For part 1, the embedded file, the transparency and the action are each removed and
        // reported by an event.
        byte[] output = convert(input, part1, events);
        assertTrue(kinds(events).containsAll(Set.of("REMOVED_EMBEDDED_FILE REMOVED_EMBEDDED_FILE",
                "GENERIC REMOVED_TRANSPARENCY", "GENERIC REMOVED_ACTION")), kinds(events).toString());
        assertEquals(List.of(), errors(output, part1, true));
        try (Document document = open(output)) {
            assertFalse(new Validator().analyze(document).getHasEmbeddedFiles());
            // The signature field survives the conversion to part 1.
            assertEquals(1, document.getSignatureFields().size());
        }

        // The event list is reused, so it is cleared before the second conversion from the same
        // input bytes.
        events.clear();
        Conformance part3 = Conformance.parse("PDF/A-3b");
        output = convert(input, part3, events);
        // For part 3, the embedded file is copied into the output instead of removed.
        assertTrue(kinds(events).contains("COPIED_EMBEDDED_FILE CONVERTED_EMBEDDED_FILE"));
        assertEquals(List.of(), errors(output, part3, true));
        try (Document document = open(output)) {
            assertTrue(new Validator().analyze(document).getHasEmbeddedFiles());
        }
    }

    @Test
    void refusesTargetsThatAreNotPdfAOrCannotBeMet() throws Exception {
        try (Document document = open(plain()); Document other = open(Pdfs.bytes(Pdfs.text(2)))) {
            AnalysisOptions notPdfA = new AnalysisOptions();
            notPdfA.setConformance(Conformance.parse("PDF 1.7"));
            // Analysis refuses a target without a PDF/A part with IllegalArgumentException, while
            // conversion refuses such targets with ConformanceException.
            assertThrows(IllegalArgumentException.class, () -> new Validator().analyze(document, notPdfA));

            AnalysisResult analysis = new Validator().analyze(document);
            Converter converter = new Converter();
            MemoryStream out = new MemoryStream();
            ConversionOptions pdf17 = new ConversionOptions();
            pdf17.setConformance(Conformance.parse("PDF 1.7"));
            // A plain PDF version is not accepted as a conversion target.
            assertThrows(ConformanceException.class, () -> converter.convert(analysis, document, out, pdf17));
            OutputOptions encrypted = new OutputOptions();
            encrypted.setEncryption(new Encryption(null, "user", EnumSet.allOf(Permission.class)));
            // Output options that ask for encryption make the conversion fail.
            assertThrows(ConformanceException.class, () -> converter.convert(analysis, document, out, null, encrypted));
            // The analysis was made from document, so using it to convert other, a different
            // two-page file, is refused.
            assertThrows(ConformanceException.class, () -> converter.convert(analysis, other, out));
            ConversionOptions levelA = new ConversionOptions();
            levelA.setConformance(Conformance.parse("PDF/A-2a")); // no structure tree
            // The message for a level that this file cannot reach names the target.
            ConformanceException unmet = assertThrows(ConformanceException.class, () -> converter.convert(analysis, document, out, levelA));
            assertTrue(unmet.getMessage().contains("PDF/A-2a"), unmet.getMessage());
            // None of the refused conversions wrote anything to the stream.
            assertEquals(0, out.getLength());
        }
    }

    @Test
    void inputThatVeraPdfCannotParseIsAProcessingError() throws Exception {
        byte[] bytes = plain();
        try (Document truncated = open(Arrays.copyOf(bytes, bytes.length - 200))) { // PDFBox repairs it
            // Cutting 200 bytes from the end gives a file that Document.open still accepts, but
            // validation cannot process it and throws ProcessingException instead of returning a
            // result.
            assertThrows(ProcessingException.class, () -> new Validator().validate(truncated));
        }
    }
}
