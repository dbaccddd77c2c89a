// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdf2pdf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.xmpbox.xml.DomXmpParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;
import standin.Dispatcher;
import standin.Failure;
import standin.OlderApi;
import standin.Project;
import standin.pdfa.Conversion;
import standin.pdfa.Validation;

/**
 * Stand-in for a com.obbetra.pdf2pdf.Pdf2PdfAPI (library Pdf2PdfAPI): converts to PDF/A with the
 * engine of standin.pdfa. One conversion runs: read the input; prepare it (signatures, metadata
 * and Info entries asked for); analyze it against the compliance (veraPDF); convert it unless it
 * already complies; run {@link #beforeSaving} and add the attachments; save; linearize (qpdf);
 * run {@link #afterSaving}; check the result; write the output and the XML log. The conversion
 * errors (CONVERSION_* bits) come from what the check finds and what the conversion removed.
 * With an OCR engine set, the converted pages that hold images get their recognized text
 * ({@link Ocr}); with a session begun on a PKCS#11 token, the output is signed ({@link Signing}).
 */
public class Pdf2PdfAPI extends OlderApi {

    // error codes of getErrorCode; 3 also stands for the conversion errors that the mask counts
    private static final int RESTRICTION = 3, PASSWORD = 7, FORMAT = 19, MODE = 23, INPUT = 24, PROTECTION = 46;
    // compliance modes: the project's PDF2PDF_CHECK_* constants
    private static final int CHECK_UNKNOWN = 0, CHECK_PDFX = 1, CHECK_PDFA_1 = 2, CHECK_PDFA2_U = 3, CHECK_OFF = 4;
    /** The CONVERSION_* bits, bit i named ERRORS[i]. */
    private static final String[] ERRORS = { "NOTHINGDONE", "NEEDSREDISTILL", "NOFONTS", "NOEMBEDFONTS", "NOICCPROFILE",
        "UNKNOWNDEST", "COLORSPACEVIOLATION", "PSEUDOEMBEDDED_FONT", "FONTSUBSET", "CONVERSIONMISMATCH", "NOTDEFGLYPHMISSING",
        "NOTPDFA", "HASEXTERNALSTREAM", "HASJPX", "HASTRANSPARENCY", "HASLAYER", "HASEMBEDFILE", "NOZUGFERD" };
    private static final int NOTHINGDONE = 1, NEEDSREDISTILL = 2, NOFONTS = 4, NOEMBEDFONTS = 8, NOICCPROFILE = 16,
            COLORSPACEVIOLATION = 64, NOTDEFGLYPHMISSING = 1024, NOTPDFA = 2048, HASEXTERNALSTREAM = 4096, HASJPX = 8192,
            HASTRANSPARENCY = 16384, HASLAYER = 32768, HASEMBEDFILE = 65536, NOZUGFERD = 131072;
    // categories of the conversion's events
    private static final int REMOVED_TRANSPARENCY = 128, REMOVED_OPTIONAL_CONTENT = 8192, REMOVED_EMBEDDED_FILE = 32768;
    /** The names of the category bits of {@link Validation}, bit i named CATEGORIES[i]. */
    private static final String[] CATEGORIES = { "FORMAT", "PDF", "ENCRYPTION", "COLOR", "RENDERING", "ALTERNATE", "POST_SCRIPT",
        "EXTERNAL", "FONT", "UNICODE", "TRANSPARENCY", "ANNOTATION", "MULTIMEDIA", "PRINT", "APPEARANCE", "ACTION", "METADATA",
        "STRUCTURE", "OPTIONAL_CONTENT", "EMBEDDED_FILE", "SIGNATURE" };
    /** The values of the relationship of addAssociatedFile, in the order of ISO 32000-2's table. */
    private static final String[] RELATIONSHIPS = { "Source", "Data", "Alternative", "Supplement", "EncryptedPayload", "FormData",
        "Schema", "Unspecified" };
    private static final String ZUGFERD = "Zugferd invoice";
    /** The rules of PDF/A-1 and -2 that a file without XMP metadata or without the PDF/A identification in it breaks. */
    private static final Set<String> NO_IDENTIFICATION = Set.of("6.7.2-1", "6.7.11-1", "6.6.2.1-1", "6.6.4-1");

    /** The directories of addFontDirectory, for every instance. */
    private static final List<File> fontDirectories = new CopyOnWriteArrayList<>();

    /** A file for the next output; relationship null for a plain embedded file. */
    private record Attachment(String key, String name, byte[] data, String mime, String relationship, String description, Calendar date) {
    }

    // what setMetadata, setInfoEntry and the add* methods ask for the next output
    private byte[] xmp;
    private final Map<String, String> info = new LinkedHashMap<>();
    private final List<Attachment> attachments = new ArrayList<>();
    /** The last output, for ExportText and getInfoEntry. */
    private byte[] last;
    /** The session on a token, while one is begun. */
    private Signing signing;

    public Pdf2PdfAPI() {
        // the Javadoc's defaults; it gives none for the compliance and PostAnalyze: PDF/A-1 and false
        with("SubsetFonts", false);
        with("EmbedT1asCFF", false);
        with("RemoveSignatures", false);
        with("FlattenSignatures", false);
        with("OutputIntentProfile", "");
        with("ColorSpaceProfile", "");
        with("ImageQuality", 75);
        with("Compliance", CHECK_PDFA_1);
        with("AnalyzeOnly", false);
        with("ConvertAlways", false);
        with("PostAnalyze", false);
        with("ReportDetails", false);
        with("ReportSummary", true);
        with("ConversionErrors", NOTHINGDONE);
        with("ConversionErrorMask", 0);
        with("NoCache", false);
        with("Linearize", false);
        with("ToUnicodeFile", null);
        // OCR: the engine, languages (tesseract's default where blank) and parameters have no getters
        with("OCREngine", null);
        with("OCRLanguages", null);
        with("OCRParams", null);
        with("OCRMode", 0);
        with("OCRResolutionDPI", 200f);
        with("OCRThresholdDPI", 50f);
        for (String option : List.of("OCRDeskewImage", "OCRRotatePage", "OCRBitonalRecognition", "OCREmbedBarcodes", "OCRReembedImages"))
            with(option, false);
        // signing; the Javadoc gives no defaults but the page (-1): blank texts, no revocation
        // information, the first store location
        for (String option : List.of("Provider", "CertificateName", "Issuer", "SignatureSerialNumber", "Store", "TimeStampURL",
                "TimeStampCredentials", "ProxyURL", "ProxyCredentials", "SignatureReason", "SignatureLocation", "SignerContactInfo",
                "SignatureImageFileName"))
            with(option, "");
        with("StoreLocation", 0);
        with("EmbedRevocationInfo", false);
        with("SignaturePageNo", -1);
        with("SignatureRectangle", null);
        with("SignerFingerprint", new byte[0]);
    }

    public static boolean createObject() {
        return attach(new Pdf2PdfAPI());
    }

    /** Also ends a session that is still open. */
    public static void destroyObject() {
        long handle = (Long) Project.field(Dispatcher.self(), "_handle");
        if (handle != 0 && Dispatcher.object(handle) instanceof Pdf2PdfAPI api && api.signing != null)
            api.endSession();
        detach();
    }

    public static void initialize(String version) {
        // nothing to set up
    }

    public static void terminate() {
        // nothing to release
    }

    /** The stand-in has no licence keys: every key is refused, and none is ever valid. */
    public static boolean setLicenseKey(String key) {
        // Every key is refused in this stub, whereas the library accepts a valid licence key and
        // returns true for it.
        return false;
    }

    public static boolean getLicenseIsValid() {
        // This is always false in this stub, whereas the library reports true once a valid licence
        // key is set.
        return false;
    }

    /** Adds a directory searched for fonts to embed; false for one that does not exist. */
    public static boolean addFontDirectory(String directory) {
        if (directory == null || !new File(directory).isDirectory())
            return false;
        fontDirectories.add(new File(directory));
        return true;
    }

    /** A plain property setter also leaves the error code 0; a getter leaves it as it is. */
    @Override
    public void set(String property, Object value) {
        attempt(() -> super.set(property, value));
    }

    public void setCompliance(int mode) {
        attempt(() -> {
            if (mode < CHECK_UNKNOWN || mode > CHECK_OFF)
                throw new Code(RESTRICTION, "Unknown compliance mode " + mode + ".");
            super.set("Compliance", mode);
        });
    }

    public void setImageQuality(int quality) {
        attempt(() -> {
            if (quality < 0 || quality > 100)
                throw new Code(RESTRICTION, "The image quality must be between 0 and 100.");
            super.set("ImageQuality", quality);
        });
    }

    public boolean setOutputIntentProfile(String profile) {
        return attempt(() -> {
            if (!Conversion.OUTPUT_PROFILES.contains(profile))
                throw new Code(RESTRICTION, "Unknown output intent profile " + profile + ".");
            super.set("OutputIntentProfile", profile);
        });
    }

    public boolean setColorSpaceProfile(String profile) {
        return attempt(() -> {
            if (Conversion.profile(profile) == null)
                throw new Code(RESTRICTION, "Unknown colour space profile " + profile + ".");
            super.set("ColorSpaceProfile", profile);
        });
    }

    /**
     * Takes the metadata of the form {@code <PDF2PDF><METADATA-XMP>packet</METADATA-XMP><INFO><ENTRY
     * KEY="Title">value</ENTRY>...</INFO></PDF2PDF>}, the form the log writes, for the next output.
     */
    public boolean setMetadata(String xml) {
        return attempt(() -> {
            Element root = parse(new InputSource(new StringReader(xml))).getDocumentElement();
            if (!root.getTagName().equals("PDF2PDF"))
                throw new Code(RESTRICTION, "The metadata's root element is not PDF2PDF.");
            byte[] packet = null;
            Map<String, String> entries = new LinkedHashMap<>();
            for (Element child : children(root)) {
                if (child.getTagName().equals("METADATA-XMP") && !children(child).isEmpty()) {
                    StringWriter out = new StringWriter();
                    Transformer transformer = transformer();
                    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
                    transformer.transform(new DOMSource(children(child).get(0)), new StreamResult(out));
                    packet = ("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>" + out + "<?xpacket end=\"w\"?>")
                            .getBytes(StandardCharsets.UTF_8);
                    new DomXmpParser().parse(packet); // refuses what is not XMP
                } else if (child.getTagName().equals("INFO")) {
                    for (Element entry : children(child))
                        entries.put(entry.getAttribute("KEY"), entry.getTextContent());
                }
            }
            xmp = packet != null ? packet : xmp;
            info.putAll(entries);
        });
    }

    /**
     * Sets the UCS mapping file (blank for none), read by each conversion. No format is documented;
     * the stand-in takes the plainest: a UTF-8 text with a line per mapping, a glyph name or a
     * character code (hex after 0x; one byte in a simple font, two in a composite font with an
     * Identity encoding), then the Unicode value in hex (several, separated by spaces, for a
     * sequence), e.g. {@code circlecopyrt 00A9} or {@code 0x1B 0066 0066}; blank lines and what
     * follows a # are left out. Each font whose glyph names or codes it maps gets a ToUnicode map
     * made from it, its other codes keeping their values. A conversion fails with 24 where the file
     * does not exist, with 3 where a line is no mapping.
     */
    public void setToUnicodeFile(String path) {
        attempt(() -> super.set("ToUnicodeFile", path));
    }

    public void setInfoEntry(String key, String value) {
        attempt(() -> info.put(key, value));
    }

    /** The entry set for the next output, else the last output's; null for none. */
    public String getInfoEntry(String key) throws IOException {
        if (info.containsKey(key) || last == null)
            return info.get(key);
        try (PDDocument document = standin.pdf.Document.load(last, null)) {
            return document.getDocumentInformation().getCOSObject().getString(key);
        }
    }

    public boolean addEmbeddedFile(String path, String name) {
        return attempt(() -> attachments.add(new Attachment(name, name, read(path), mime(path), null, null, null)));
    }

    public boolean addAssociatedFile(String path, String name, int relationship, String mime, String description, String shortName,
            Date date) {
        return attempt(() -> {
            if (relationship < 0 || relationship >= RELATIONSHIPS.length)
                throw new Code(RESTRICTION, "Unknown relationship " + relationship + ".");
            Calendar created = null;
            if (date != null) {
                created = Calendar.getInstance();
                created.setTime(date);
            }
            attachments.add(new Attachment(shortName != null && !shortName.isEmpty() ? shortName : name, name, read(path),
                    mime != null && !mime.isEmpty() ? mime : mime(path), RELATIONSHIPS[relationship], description, created));
        });
    }

    public boolean addZUGFeRDXml(String path) {
        return attempt(() -> addZugferd(read(path)));
    }

    public boolean addZUGFeRDXmlMem(byte[] xml) {
        return attempt(() -> addZugferd(xml));
    }

    /** The invoice as the Javadoc names it: ZUGFeRD-invoice.xml, text/xml, "Zugferd invoice". */
    private void addZugferd(byte[] xml) {
        if (xml == null)
            throw new Code(INPUT, "No XML.");
        attachments.add(new Attachment(ZUGFERD, "ZUGFeRD-invoice.xml", xml, "text/xml", "Alternative", ZUGFERD, null));
    }

    // OCR

    public int getOCRPluginCount() {
        return Ocr.engines().size();
    }

    public String getOCRPluginName(int index) {
        List<String> engines = Ocr.engines();
        return index >= 0 && index < engines.size() ? engines.get(index) : null;
    }

    /** Chooses an engine that {@link #getOCRPluginName} lists; a blank name turns OCR off. */
    public boolean setOCREngine(String engine) {
        return attempt(() -> {
            if (engine != null && !engine.isBlank() && !Ocr.engines().contains(engine))
                throw new Code(RESTRICTION, "The OCR engine " + engine + " is not available.");
            super.set("OCREngine", engine == null || engine.isBlank() ? null : engine);
        });
    }

    /** Takes languages that tesseract has, e.g. "eng deu". */
    public boolean setOCRLanguages(String languages) {
        return attempt(() -> {
            List<String> list = languages == null || languages.isBlank() ? List.of() : List.of(languages.trim().split("\\s+"));
            for (String language : list) {
                if (!Ocr.languages().contains(language))
                    throw new Code(RESTRICTION, "The OCR language " + language + " is not available.");
            }
            super.set("OCRLanguages", list.isEmpty() ? null : String.join("+", list));
        });
    }

    /** Arguments added to tesseract's command line, e.g. "--psm 6". */
    public boolean setOCRParams(String params) {
        return attempt(() -> super.set("OCRParams", params));
    }

    public void setOCRResolutionDPI(float dpi) {
        attempt(() -> {
            if (!(dpi >= 10 && dpi <= 1200))
                throw new Code(RESTRICTION, "The OCR resolution must be between 10 and 1200 DPI.");
            super.set("OCRResolutionDPI", dpi);
        });
    }

    public void setOCRThresholdDPI(float threshold) {
        attempt(() -> {
            if (!(threshold >= 0 && threshold <= 100))
                throw new Code(RESTRICTION, "The binarization threshold must be between 0 and 100.");
            super.set("OCRThresholdDPI", threshold);
        });
    }

    // Signing

    /** Begins a session on the token of the provider (a PKCS#11 library) with the PIN; a wrong PIN fails with 7. */
    public boolean beginSession(String pin) {
        return attempt(() -> {
            if (signing != null)
                throw new Code(RESTRICTION, "A session is already begun.");
            String provider = blankToNull(get("Provider"));
            if (provider == null)
                throw new Code(RESTRICTION, "No PKCS#11 provider library is set (this platform has no Windows certificate store).");
            signing = Signing.begin(provider, pin);
        });
    }

    public boolean testSession() {
        return attempt(() -> {
            if (signing == null)
                throw new Code(RESTRICTION, "No session is begun.");
            signing.test();
        });
    }

    public boolean endSession() {
        return attempt(() -> {
            if (signing == null)
                throw new Code(RESTRICTION, "No session is begun.");
            signing.end();
            signing = null;
        });
    }

    /** The session properties are those of the Windows certificate store, which this platform lacks. */
    public boolean setSessionPropertyString(String name, String value) {
        return attempt(() -> {
            throw new Code(RESTRICTION, "The session property " + name + " needs the Windows certificate store, which is not here.");
        });
    }

    public boolean setSessionPropertyBytes(String name, byte[] value) {
        return setSessionPropertyString(name, null);
    }

    public void setStoreLocation(int location) {
        attempt(() -> {
            if (location != 0 && location != 1)
                throw new Code(RESTRICTION, "Unknown store location " + location + ".");
            super.set("StoreLocation", location);
        });
    }

    /** A page number (from 1), or -1 for every page. */
    public void setSignaturePageNo(int page) {
        attempt(() -> {
            if (page < 1 && page != -1)
                throw new Code(RESTRICTION, "The signature page must be a page number or -1 for every page.");
            super.set("SignaturePageNo", page);
        });
    }

    /** Places the signature image's upper left corner; its size is the image's. */
    public void setSignatureRectangle(float x0, float y0, float x1, float y1) {
        attempt(() -> super.set("SignatureRectangle", new float[] { x0, y0 }));
    }

    /** The fingerprint (SHA-1 of the certificate) as bytes and as hex text are one value. */
    public void setSignerFingerprint(byte[] fingerprint) {
        attempt(() -> super.set("SignerFingerprint", fingerprint == null ? new byte[0] : fingerprint.clone()));
    }

    public byte[] getSignerFingerprint() {
        return ((byte[]) get("SignerFingerprint")).clone();
    }

    public void setSignerFingerprintStr(String fingerprint) {
        attempt(() -> {
            try {
                super.set("SignerFingerprint", HexFormat.of().parseHex(fingerprint == null ? "" : fingerprint.replaceAll("[\\s:]", "")));
            } catch (IllegalArgumentException e) {
                throw new Code(RESTRICTION, "The fingerprint " + fingerprint + " is not hexadecimal.");
            }
        });
    }

    public String getSignerFingerprintStr() {
        return HexFormat.of().formatHex((byte[]) get("SignerFingerprint"));
    }

    /** Writes the UTF-8 text of the last output. */
    public boolean ExportText(String path) {
        return attempt(() -> {
            if (last == null)
                throw new Code(INPUT, "No document has been converted yet.");
            try (PDDocument document = standin.pdf.Document.load(last, null)) {
                Files.writeString(Path.of(path), new PDFTextStripper().getText(document), StandardCharsets.UTF_8);
            }
        });
    }

    /** Converts a file; the log goes to the log file, else beside the output as name.log. */
    public boolean convert(String input, String output, String log, String password) {
        return attempt(() -> {
            if (input == null || !new File(input).isFile())
                throw new Code(INPUT, "The input file " + input + " does not exist.");
            byte[][] result = run(Files.readAllBytes(Path.of(input)), password);
            if (result[0] != null)
                Files.write(Path.of(output), result[0]);
            Files.write(Path.of(log != null && !log.isEmpty() ? log : output.replaceFirst("(\\.[^./\\\\]*)?$", ".log")), result[1]);
            check();
        });
    }

    /** Converts in memory to {output (null for none), log}; the log is also written to the file sLog if given. */
    public byte[][] convertMem(byte[] pdf, String log) {
        byte[][][] result = { null };
        attempt(() -> {
            if (pdf == null)
                throw new Code(INPUT, "No input.");
            result[0] = run(pdf, null);
            if (log != null && !log.isEmpty())
                Files.write(Path.of(log), result[0][1]);
            check();
        });
        return result[0];
    }

    /** Converts in memory into the receiver's _pdf and _log. */
    public boolean convertMem2(byte[] pdf, String log) {
        byte[][] result = convertMem(pdf, log);
        if (result != null) {
            Project.setField(Dispatcher.self(), "_pdf", result[0]);
            Project.setField(Dispatcher.self(), "_log", result[1]);
        }
        return getErrorCode() == 0;
    }

    /** Fails with 3 where the mask (0: every bit) counts a conversion error. */
    private void check() {
        int errors = (Integer) get("ConversionErrors"), mask = (Integer) get("ConversionErrorMask");
        if ((errors & (mask == 0 ? -1 : mask)) != 0)
            throw new Code(RESTRICTION, "The conversion found errors: " + names(errors) + ".");
    }

    /** Translates the engine's failures into this API's codes; what has none becomes 3. */
    @Override
    protected boolean attempt(Task task) {
        return super.attempt(() -> {
            try {
                task.run();
            } catch (Code e) {
                throw e;
            } catch (Failure e) {
                int code = e.getCode() == Failure.PASSWORD ? PASSWORD : e.getCode() == Failure.CORRUPT ? FORMAT
                        : e.getCode() == Failure.UNSUPPORTED_FEATURE ? PROTECTION : RESTRICTION;
                throw new Code(code, e.getMessage());
            } catch (Exception e) {
                throw new Code(RESTRICTION, String.valueOf(e.getMessage()));
            }
        });
    }

    /** A failure with one of this API's codes. */
    private static final class Code extends Failure {
        Code(int code, String message) {
            super(code, message);
        }
    }

    // The conversion

    /** One conversion: {output or null, log}; records the conversion errors and clears what was asked for the output. */
    private byte[][] run(byte[] input, String password) throws Exception {
        int compliance = (Integer) get("Compliance");
        if (compliance == CHECK_UNKNOWN || compliance == CHECK_PDFX)
            throw new Code(MODE, compliance == CHECK_PDFX ? "PDF/X is not enabled." : "No compliance is set.");
        int conformance = compliance == CHECK_PDFA_1 ? 0x1401 : 0x1702;
        String flavour = compliance == CHECK_OFF ? null : Validation.flavour(conformance);
        int part = flavour == null ? 0 : flavour.charAt(0) - '0';
        Document log = parse(new InputSource(new StringReader("<PDF2PDF/>")));
        byte[] pdf = prepare(input, password);
        int errors = 0;
        Validation.Report report = null;
        if (flavour != null) {
            Validation.Report analysis = Validation.validate(pdf, null, flavour);
            report(log, "ANALYSIS", analysis);
            if ((Boolean) get("AnalyzeOnly"))
                return finish(log, null, pdf, bits(analysis), analysis);
            report = analysis;
            if (!analysis.compliant() || (Boolean) get("ConvertAlways")) {
                String unicode = blankToNull(get("ToUnicodeFile"));
                Conversion.Result result = Conversion.convert(pdf, null, conformance, new Conversion.Options((Boolean) get("SubsetFonts"),
                        List.copyOf(fontDirectories), (Integer) get("ImageQuality"), blankToNull(get("OutputIntentProfile")),
                        blankToNull(get("ColorSpaceProfile")), unicode == null ? Map.of()
                                : Conversion.unicodeMapping(new String(read(unicode), StandardCharsets.UTF_8))));
                pdf = result.pdf();
                report = result.report();
                events(log, result.events());
                for (Conversion.Event event : result.events()) // what PDF/A-1 or -2 forbids, removed
                    errors |= event.category() == REMOVED_TRANSPARENCY ? HASTRANSPARENCY : event.category() == REMOVED_OPTIONAL_CONTENT
                            ? HASLAYER : event.category() == REMOVED_EMBEDDED_FILE ? HASEMBEDFILE : 0;
            }
        } else if ((Boolean) get("AnalyzeOnly")) {
            return finish(log, null, pdf, 0, null);
        }
        byte[] output = save(pdf, part);
        if (flavour != null) {
            if (output != pdf)
                report = Validation.validate(output, null, flavour);
            if ((Boolean) get("PostAnalyze"))
                report(log, "POST-ANALYSIS", report);
            errors |= bits(report);
        }
        if (flavour != null && attachments.stream().anyMatch(attachment -> attachment.key().equals(ZUGFERD))) {
            try (PDDocument document = standin.pdf.Document.load(output, null)) {
                PDMetadata metadata = document.getDocumentCatalog().getMetadata();
                String packet = metadata == null ? "" : new String(metadata.toByteArray(), StandardCharsets.UTF_8);
                errors |= packet.matches("(?s).*urn:(ferd|zugferd|factur-x):.*") ? 0 : NOZUGFERD;
            }
        }
        xmp = null;
        info.clear();
        attachments.clear();
        last = output;
        return finish(log, output, output, errors, report);
    }

    /** Takes off the encryption and makes the changes asked for before the conversion; the input itself where there are none. */
    private byte[] prepare(byte[] input, String password) throws Exception {
        try (PDDocument document = standin.pdf.Document.load(input, password)) {
            PDDocumentCatalog catalog = document.getDocumentCatalog();
            PDAcroForm form = catalog.getAcroForm(null);
            boolean signatures = form != null && ((Boolean) get("RemoveSignatures") || (Boolean) get("FlattenSignatures"));
            if (!document.isEncrypted() && !signatures && xmp == null && info.isEmpty())
                return input;
            document.setAllSecurityToBeRemoved(true);
            if (signatures) {
                List<PDField> fields = new ArrayList<>();
                form.getFieldTree().forEach(field -> {
                    if (field instanceof PDSignatureField)
                        fields.add(field);
                });
                if ((Boolean) get("FlattenSignatures"))
                    form.flatten(fields, false);
                else
                    remove(document, form, fields);
                catalog.getCOSObject().removeItem(COSName.PERMS);
            }
            COSDictionary information = document.getDocumentInformation().getCOSObject();
            if (xmp != null) {
                catalog.setMetadata(new PDMetadata(document, new ByteArrayInputStream(xmp)));
                // the XMP given stands for the entries that the conversion keeps equal to it
                for (String key : List.of("Title", "Author", "Subject", "Keywords", "Creator", "Producer", "CreationDate", "ModDate"))
                    information.removeItem(COSName.getPDFName(key));
            }
            info.forEach(information::setString);
            return Conversion.save(document, 1); // as for PDF/A-1: no object streams, so the version stays the input's
        }
    }

    /** Removes signature fields and their widgets. */
    private static void remove(PDDocument document, PDAcroForm form, List<PDField> fields) {
        for (PDField field : fields) {
            for (PDAnnotationWidget widget : field.getWidgets()) {
                for (PDPage page : document.getPages()) {
                    COSArray annotations = page.getCOSObject().getCOSArray(COSName.ANNOTS);
                    if (annotations != null)
                        annotations.removeObject(widget.getCOSObject());
                }
            }
            COSDictionary parent = field.getParent() == null ? form.getCOSObject() : field.getParent().getCOSObject();
            COSArray siblings = parent.getCOSArray(field.getParent() == null ? COSName.FIELDS : COSName.KIDS);
            if (siblings != null)
                siblings.removeObject(field.getCOSObject());
        }
    }

    /**
     * Adds the attachments asked for and runs {@link #beforeSaving}, then saves, linearizes if asked
     * and runs {@link #afterSaving}; the converted bytes themselves where nothing changed them.
     */
    private byte[] save(byte[] pdf, int part) throws Exception {
        byte[] output = pdf;
        try (PDDocument document = standin.pdf.Document.load(pdf, null)) {
            boolean changed = beforeSaving(document);
            if (!attachments.isEmpty()) {
                attach(document);
                changed = true;
            }
            if (changed)
                output = Conversion.save(document, part);
        }
        if ((Boolean) get("Linearize"))
            output = linearize(output);
        return afterSaving(output);
    }

    /** Recognizes the text of the pages that hold images where an OCR engine is set; true where it changed the document. */
    private boolean beforeSaving(PDDocument document) throws Exception {
        return get("OCREngine") != null && Ocr.recognize(document, (String) get("OCRLanguages"), (String) get("OCRParams"),
                (Float) get("OCRResolutionDPI"), (Float) get("OCRThresholdDPI"));
    }

    /** Signs the output where a session is begun. */
    private byte[] afterSaving(byte[] pdf) throws IOException {
        String image = blankToNull(get("SignatureImageFileName"));
        return signing == null ? pdf : signing.sign(pdf, this, image == null ? null : read(image));
    }

    /** Writes the attachments into the embedded files; associated files also into the catalog's AF. */
    private void attach(PDDocument document) throws IOException {
        PDDocumentCatalog catalog = document.getDocumentCatalog();
        Map<String, PDComplexFileSpecification> files = new TreeMap<>();
        for (Attachment attachment : attachments) {
            PDEmbeddedFile file = new PDEmbeddedFile(document, new ByteArrayInputStream(attachment.data()));
            file.setSubtype(attachment.mime());
            file.setSize(attachment.data().length);
            file.setCreationDate(attachment.date());
            file.setModDate(Calendar.getInstance());
            PDComplexFileSpecification specification = new PDComplexFileSpecification();
            specification.setFile(attachment.name());
            specification.setFileUnicode(attachment.name());
            specification.setEmbeddedFile(file);
            specification.setEmbeddedFileUnicode(file);
            specification.setFileDescription(attachment.description());
            if (attachment.relationship() != null) {
                specification.getCOSObject().setName(COSName.AF_RELATIONSHIP, attachment.relationship());
                if (catalog.getCOSObject().getCOSArray(COSName.AF) == null)
                    catalog.getCOSObject().setItem(COSName.AF, new COSArray());
                catalog.getCOSObject().getCOSArray(COSName.AF).add(specification);
            }
            files.put(attachment.key(), specification);
        }
        PDDocumentNameDictionary names = catalog.getNames() != null ? catalog.getNames() : new PDDocumentNameDictionary(catalog);
        PDEmbeddedFilesNameTreeNode tree = names.getEmbeddedFiles();
        if (tree == null)
            tree = new PDEmbeddedFilesNameTreeNode();
        if (tree.getKids() != null) {
            PDEmbeddedFilesNameTreeNode leaf = new PDEmbeddedFilesNameTreeNode();
            leaf.setNames(files);
            List<org.apache.pdfbox.pdmodel.common.PDNameTreeNode<PDComplexFileSpecification>> kids = new ArrayList<>(tree.getKids());
            kids.add(leaf);
            tree.setKids(kids);
        } else {
            if (tree.getNames() != null)
                tree.getNames().forEach(files::putIfAbsent);
            tree.setNames(files);
        }
        names.setEmbeddedFiles(tree);
        catalog.setNames(names);
    }

    /** Linearizes with qpdf. */
    private static byte[] linearize(byte[] pdf) throws Exception {
        Path in = Files.createTempFile("pdf2pdf", ".pdf"), out = Files.createTempFile("pdf2pdf", ".pdf");
        try {
            Files.write(in, pdf);
            // PDF/A wants an end of line before every endstream
            Process qpdf = new ProcessBuilder("qpdf", "--linearize", "--newline-before-endstream", in.toString(), out.toString())
                    .redirectErrorStream(true).start();
            String message = new String(qpdf.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            int status = qpdf.waitFor();
            if (status != 0 && status != 3) // 3: warnings, the output is written
                throw new IOException("qpdf: " + message.trim());
            return Files.readAllBytes(out);
        } finally {
            Files.deleteIfExists(in);
            Files.deleteIfExists(out);
        }
    }

    /** The conversion error bits of the violations that a check found. */
    private static int bits(Validation.Report report) {
        int bits = 0;
        for (Validation.Violation violation : report.violations()) {
            String message = violation.message().toLowerCase();
            if (NO_IDENTIFICATION.contains(violation.rule()))
                bits |= NOTPDFA;
            else if (violation.category() == Validation.FONT)
                bits |= message.contains("notdef") ? NOTDEFGLYPHMISSING : message.contains("glyph") ? NOEMBEDFONTS : NOFONTS;
            else if (violation.category() == Validation.COLOR)
                bits |= message.contains("colour space is used") && !message.contains("without output intent") ? COLORSPACEVIOLATION : NOICCPROFILE;
            else
                bits |= violation.category() == Validation.TRANSPARENCY ? HASTRANSPARENCY
                        : violation.category() == Validation.OPTIONAL_CONTENT ? HASLAYER
                        : violation.category() == Validation.EMBEDDED_FILE ? HASEMBEDFILE
                        : violation.category() == Validation.EXTERNAL ? HASEXTERNALSTREAM
                        : message.contains("jpx") || message.contains("jpeg2000") ? HASJPX : NEEDSREDISTILL;
        }
        return bits;
    }

    // The log

    /** Ends the log with the result and the document's XMP and Info; records the errors. */
    private byte[][] finish(Document log, byte[] output, byte[] pdf, int errors, Validation.Report report) throws Exception {
        super.set("ConversionErrors", errors);
        int mask = (Integer) get("ConversionErrorMask");
        Element root = log.getDocumentElement();
        element(root, "RESULT", "compliance", report == null ? "off" : "PDF/A-" + report.flavour(), "compliant",
                String.valueOf(report != null && report.compliant()), "conversion-errors", String.valueOf(errors), "errors", names(errors),
                "success", String.valueOf((errors & (mask == 0 ? -1 : mask)) == 0), "output", String.valueOf(output != null));
        Element metadata = element(root, "METADATA-XMP");
        Element entries = element(root, "INFO");
        try (PDDocument document = standin.pdf.Document.load(pdf, null)) {
            PDMetadata xmpStream = document.getDocumentCatalog().getMetadata();
            if (xmpStream != null)
                metadata.appendChild(trim(log.importNode(parse(new InputSource(xmpStream.createInputStream())).getDocumentElement(), true)));
            for (Map.Entry<COSName, COSBase> entry : document.getDocumentInformation().getCOSObject().entrySet()) {
                COSBase value = entry.getValue() instanceof org.apache.pdfbox.cos.COSObject object ? object.getObject() : entry.getValue();
                element(entries, "ENTRY", "KEY", entry.getKey().getName()).setTextContent(value instanceof COSString string
                        ? string.getString() : value instanceof COSName name ? name.getName() : String.valueOf(value));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transformer().transform(new DOMSource(log), new StreamResult(out));
        return new byte[][] { output, out.toByteArray() };
    }

    /** Logs a check: its summary (violations per category) and its details (each violation) where asked. */
    private void report(Document log, String name, Validation.Report report) {
        boolean summary = (Boolean) get("ReportSummary"), details = (Boolean) get("ReportDetails");
        if (!summary && !details)
            return;
        Element section = element(log.getDocumentElement(), name, "compliance", "PDF/A-" + report.flavour(), "compliant",
                String.valueOf(report.compliant()), "violations", String.valueOf(report.violations().size()));
        Map<Integer, Integer> counts = new TreeMap<>();
        report.violations().forEach(violation -> counts.merge(violation.category(), 1, Integer::sum));
        if (summary) {
            Element element = element(section, "SUMMARY");
            counts.forEach((category, count) -> element(element, "CATEGORY", "name", category(category), "violations", String.valueOf(count)));
        }
        if (details) {
            Element element = element(section, "DETAILS");
            for (Validation.Violation violation : report.violations()) {
                element(element, "VIOLATION", "rule", violation.rule(), "category", category(violation.category()), "page",
                        String.valueOf(violation.pageNo()), "object", String.valueOf(violation.objectNo()), "context", violation.context())
                        .setTextContent(violation.message());
            }
        }
    }

    /** Logs the conversion's changes: their number, and each where details are asked. */
    private void events(Document log, List<Conversion.Event> events) {
        if (!(Boolean) get("ReportSummary") && !(Boolean) get("ReportDetails"))
            return;
        Element section = element(log.getDocumentElement(), "CONVERSION", "changes", String.valueOf(events.size()));
        if ((Boolean) get("ReportDetails")) {
            for (Conversion.Event event : events) {
                element(section, "EVENT", "severity", event.severity() == 1 ? "INFORMATION" : event.severity() == 2 ? "WARNING" : "ERROR",
                        "page", String.valueOf(event.pageNo()), "context", event.context()).setTextContent(event.message());
            }
        }
    }

    // Helpers

    private static String category(int bit) {
        return CATEGORIES[Integer.numberOfTrailingZeros(bit)];
    }

    private static String names(int errors) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ERRORS.length; i++) {
            if ((errors & 1 << i) != 0)
                names.add(ERRORS[i]);
        }
        return String.join(" ", names);
    }

    private static String blankToNull(Object value) {
        return value == null || value.toString().isEmpty() ? null : value.toString();
    }

    /** A file's bytes; 24 where it does not exist. */
    private static byte[] read(String path) throws IOException {
        if (path == null || !new File(path).isFile())
            throw new Code(INPUT, "The file " + path + " does not exist.");
        return Files.readAllBytes(Path.of(path));
    }

    private static String mime(String path) {
        String lower = path.toLowerCase();
        return lower.endsWith(".pdf") ? "application/pdf" : lower.matches(".*\\.jpe?g") ? "image/jpeg"
                : lower.endsWith(".xml") ? "text/xml" : "application/octet-stream";
    }

    private static Document parse(InputSource source) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throws, without printing
        return builder.parse(source);
    }

    private static Transformer transformer() throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        return transformer;
    }

    /** Drops the text between elements, so that the log indents the XMP as the rest. */
    private static Node trim(Node node) {
        for (Node child = node.getFirstChild(), next; child != null; child = next) {
            next = child.getNextSibling();
            if (child.getNodeType() == Node.TEXT_NODE && child.getTextContent().isBlank())
                node.removeChild(child);
            else
                trim(child);
        }
        return node;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element element)
                children.add(element);
        }
        return children;
    }

    private static Element element(Element parent, String name, String... attributes) {
        Element element = parent.getOwnerDocument().createElement(name);
        for (int i = 0; i < attributes.length; i += 2)
            element.setAttribute(attributes[i], attributes[i + 1]);
        parent.appendChild(element);
        return element;
    }
}
