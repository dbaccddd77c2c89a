// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa;

import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.HexFormat;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.fontbox.cmap.CMap;
import org.apache.fontbox.cmap.CMapParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.io.RandomAccessReadBufferedFile;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDFontFactory;
import org.apache.pdfbox.pdmodel.font.PDSimpleFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.encoding.DictionaryEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.Encoding;
import org.apache.pdfbox.pdmodel.font.encoding.GlyphList;
import org.apache.pdfbox.pdmodel.font.encoding.MacRomanEncoding;
import org.apache.pdfbox.pdmodel.font.encoding.WinAnsiEncoding;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.AdobePDFSchema;
import org.apache.xmpbox.schema.DublinCoreSchema;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.schema.XMPBasicSchema;
import org.apache.xmpbox.xml.DomXmpParser;
import org.apache.xmpbox.xml.XmpSerializer;
import standin.Failure;
import standin.pdf.Document;

/**
 * Converts a PDF to PDF/A with PDFBox, for every API that converts (pdfa.conversion, the older
 * converter): adds the pdfaid XMP claim and an sRGB output intent, replaces fonts that are not
 * embedded by an embedded DejaVu substitute, removes what the target part forbids, and checks the
 * output with veraPDF; where that finds device colours the output intent does not cover, it gives
 * them a default colour space and checks again. Each change is an {@link Event} with the severity,
 * category and code values of the project's pdfa.conversion enums.
 */
public final class Conversion {

    // EventSeverity
    private static final int INFORMATION = 1, WARNING = 2;
    // EventCategory
    private static final int VISUAL_DIFFERENCES = 1, MANAGED_COLORS = 4, CONVERTED_FONT = 32, SUBSTITUTED_FONT = 64, REMOVED_TRANSPARENCY = 128,
            REMOVED_ANNOTATION = 256, REMOVED_MULTIMEDIA = 512, REMOVED_ACTION = 1024, REMOVED_METADATA = 2048,
            REMOVED_OPTIONAL_CONTENT = 8192, CONVERTED_EMBEDDED_FILE = 16384, REMOVED_EMBEDDED_FILE = 32768,
            REMOVED_SIGNATURE = 65536;
    // EventCode
    private static final int GENERIC = 1, REMOVED_XFA = 0x1000000, COPIED_OUTPUT_INTENT = 0x3000000, SET_OUTPUT_INTENT = 0x3000001,
            GENERATED_OUTPUT_INTENT = 0x3000002, SET_COLOR_PROFILE = 0x3000003, SUBSTITUTED = 0x7000000, REMOVED_DOCUMENT_METADATA = 0xC000000,
            COPIED_EMBEDDED_FILE = 0xF000000, REMOVED_FILE = 0x10000002, REMOVED_FILE_ATTACHMENT = 0x10000003;

    private static final String FONTS = "/usr/share/fonts/truetype/dejavu/";
    private static final Set<String> FORBIDDEN_ACTIONS = Set.of("Launch", "Sound", "Movie", "ResetForm", "ImportData",
            "JavaScript", "Hide", "SetState", "NOP", "SetOCGState", "Rendition", "Trans", "GoTo3DView");
    private static final Set<String> NAMED_ACTIONS = Set.of("NextPage", "PrevPage", "FirstPage", "LastPage");
    private static final Set<String> ANNOTATIONS_1 = Set.of("Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Ink", "Popup", "Widget", "PrinterMark", "TrapNet");
    private static final Set<String> ANNOTATIONS_2 = Set.of("Text", "Link", "FreeText", "Line", "Square", "Circle",
            "Polygon", "PolyLine", "Highlight", "Underline", "Squiggly", "StrikeOut", "Stamp", "Caret", "Ink", "Popup",
            "FileAttachment", "Widget", "PrinterMark", "TrapNet", "Watermark", "Redact");
    private static final Set<String> SIMPLE_FONTS = Set.of("Type1", "MMType1", "TrueType");
    private static final Set<String> MULTIMEDIA = Set.of("Sound", "Movie", "Screen", "3D", "RichMedia");
    private static final Pattern DEVICE = Pattern.compile("Device(RGB|CMYK|Gray) colour space is used");
    /** The device colour family of each profile of {@link #profile}. */
    private static final Map<String, String> FAMILIES = Map.of("srgb", "RGB", "cmyk", "CMYK", "grayscale", "Gray");
    /** The profiles that may be an output intent (output device classes; PDFBox's CMYK one is an input class). */
    public static final Set<String> OUTPUT_PROFILES = Set.of("srgb", "grayscale");

    /**
     * What a caller may choose beyond the target: whether substituted fonts are subset, directories
     * searched first for a substitute (a .ttf file named like the font), the JPEG quality (0-100) for
     * LZW images that are photos (below 0: every LZW stream is re-encoded losslessly), the profile
     * of the output intent ({@link #OUTPUT_PROFILES}), a profile that device colours of its family
     * always get (see {@link #profile}), null for the defaults, and the Unicode values that the fonts'
     * ToUnicode maps get (see {@link #unicodeMapping}), empty for none.
     */
    public record Options(boolean subsetFonts, List<File> fontDirectories, int imageQuality, String outputIntent,
            String colorSpaceProfile, Map<String, String> toUnicode) {
        public static final Options DEFAULT = new Options(true, List.of(), -1, null, null, Map.of());
    }

    /** One change: its message, severity, category and code (the enums' values), context and page (0: none). */
    public record Event(String message, int severity, int category, int code, String context, int pageNo) {
    }

    /** The converted file, its changes, and veraPDF's check of it against the target. */
    public record Result(byte[] pdf, List<Event> events, Validation.Report report) {
    }

    private final PDDocument document;
    private final int part;
    private final char level;
    private final Options options;
    private final Set<Event> events = new LinkedHashSet<>();
    private final Map<COSDictionary, Integer> fonts = new LinkedHashMap<>();
    /** The fonts whose ToUnicode maps the options' mapping rebuilds, with the page where each was found. */
    private final Map<COSDictionary, Integer> unicodeFonts = new LinkedHashMap<>();
    private int substituted;

    private Conversion(PDDocument document, String flavour, Options options) {
        this.document = document;
        this.part = flavour.charAt(0) - '0';
        this.level = Character.toUpperCase(flavour.charAt(1));
        this.options = options;
    }

    /** Converts a PDF with the default options (see {@link #convert(byte[], String, int, Options)}). */
    public static Result convert(byte[] pdf, String password, int conformance) {
        return convert(pdf, password, conformance, Options.DEFAULT);
    }

    /**
     * Converts a PDF.
     *
     * @param pdf the file's bytes
     * @param password its password, or null
     * @param conformance the PDF/A conformance code to reach
     * @param options the caller's choices
     * @throws IllegalArgumentException for a conformance that is not PDF/A
     * @throws Failure 16 for a file whose content cannot be read, 10 where the conversion fails otherwise
     */
    public static Result convert(byte[] pdf, String password, int conformance, Options options) {
        String flavour = Validation.flavour(conformance);
        if (flavour == null)
            throw new IllegalArgumentException("The conformance " + conformance + " is not PDF/A.");
        try (PDDocument document = Document.load(pdf, password)) {
            Conversion conversion = new Conversion(document, flavour, options);
            conversion.run();
            byte[] bytes = save(document, conversion.part);
            Validation.Report report = Validation.validate(bytes, null, flavour);
            Set<String> profiles = new TreeSet<>();
            for (Validation.Violation violation : report.violations()) {
                Matcher device = DEVICE.matcher(violation.message());
                if (device.find())
                    FAMILIES.forEach((profile, family) -> {
                        if (family.equals(device.group(1)))
                            profiles.add(profile);
                    });
            }
            if (!profiles.isEmpty()) {
                conversion.defaultColorSpaces(profiles);
                bytes = save(document, conversion.part);
                report = Validation.validate(bytes, null, flavour);
            }
            return new Result(bytes, new ArrayList<>(conversion.events), report);
        } catch (IOException e) { // the file is written to memory: only reading it fails
            throw new Failure(Failure.CORRUPT, e.getMessage(), e);
        } catch (Failure | IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            throw new Failure(Failure.GENERIC, "The conversion failed: " + e.getMessage(), e);
        }
    }

    /** Writes a PDF/A document of a part: PDF/A-1 is PDF 1.4, without object or cross-reference streams. */
    public static byte[] save(PDDocument document, int part) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out, part == 1 ? CompressParameters.NO_COMPRESSION : CompressParameters.DEFAULT_COMPRESSION);
        return out.toByteArray();
    }

    /**
     * An ICC profile by name: srgb and grayscale (the JDK's), cmyk (PDFBox's); null for another
     * name.
     */
    public static byte[] profile(String name) throws IOException {
        if ("cmyk".equals(name)) {
            try (InputStream in = PDDeviceCMYK.class.getResourceAsStream("/org/apache/pdfbox/resources/icc/CGATS001Compat-v2-micro.icc")) {
                return in.readAllBytes();
            }
        }
        return "srgb".equals(name) ? ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData()
                : "grayscale".equals(name) ? ICC_Profile.getInstance(ColorSpace.CS_GRAY).getData() : null;
    }

    /** Records a change; the same change on the same page is recorded once. */
    private void event(int severity, int category, int code, String message, String context, int page) {
        events.add(new Event(message, severity, category, code, context == null ? "" : context, page));
    }

    private void run() throws Exception {
        COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        if (document.isEncrypted()) {
            document.setAllSecurityToBeRemoved(true);
            // no category names encryption: the plainest one
            event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Removed the encryption.", "Encrypt", 0);
        }
        float version = part == 1 ? 1.4f : 1.7f;
        if (document.getVersion() != version) // no category names the version: the plainest one
            event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Set the PDF version " + version + " (was " + document.getVersion() + ").",
                    "Version", 0);
        document.getDocument().setVersion(version);
        catalog.removeItem(COSName.VERSION);
        COSDictionary names = catalog.getCOSDictionary(COSName.NAMES);
        if (names != null && names.containsKey(COSName.JAVA_SCRIPT)) {
            names.removeItem(COSName.JAVA_SCRIPT);
            event(WARNING, REMOVED_ACTION, GENERIC, "Removed the document's JavaScript.", "JavaScript", 0);
        }
        PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
        if (form != null && form.hasXFA()) {
            form.getCOSObject().removeItem(COSName.XFA);
            event(WARNING, VISUAL_DIFFERENCES, REMOVED_XFA, "Removed the XFA form.", "XFA", 0);
        }
        if (catalog.containsKey(COSName.getPDFName("NeedsRendering"))) {
            catalog.removeItem(COSName.getPDFName("NeedsRendering"));
            event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Removed the NeedsRendering entry.", "NeedsRendering", 0);
        }
        if (form != null && form.getNeedAppearances()) {
            form.refreshAppearances();
            form.getCOSObject().removeItem(COSName.NEED_APPEARANCES);
            event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Made the appearances of the form fields.", "NeedAppearances", 0);
        }
        if (part == 1 && catalog.containsKey(COSName.OCPROPERTIES)) {
            catalog.removeItem(COSName.OCPROPERTIES);
            event(WARNING, REMOVED_OPTIONAL_CONTENT, GENERIC, "Removed the optional content.", "OCProperties", 0);
        }
        if (catalog.containsKey(COSName.PERMS)) {
            catalog.removeItem(COSName.PERMS);
            event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Removed the permissions.", "Perms", 0);
        }
        if (level == 'A' && catalog.containsKey(COSName.STRUCT_TREE_ROOT)) {
            if (catalog.getCOSDictionary(COSName.MARK_INFO) == null)
                catalog.setItem(COSName.MARK_INFO, new COSDictionary());
            if (!catalog.getCOSDictionary(COSName.MARK_INFO).getBoolean(COSName.getPDFName("Marked"), false))
                event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Marked the document as tagged.", "MarkInfo", 0);
            catalog.getCOSDictionary(COSName.MARK_INFO).setBoolean(COSName.getPDFName("Marked"), true);
        }
        walk(document, this::visit);
        if (names != null && part < 3)
            names.removeItem(COSName.EMBEDDED_FILES); // its files are removed by visit
        for (Map.Entry<COSDictionary, Integer> font : fonts.entrySet())
            substitute(font.getKey(), font.getValue());
        for (Map.Entry<COSDictionary, Integer> font : unicodeFonts.entrySet())
            toUnicode(font.getKey(), font.getValue());
        outputIntent();
        if (options.colorSpaceProfile() != null)
            defaultColorSpaces(Set.of(options.colorSpaceProfile()));
        metadata();
    }

    /**
     * Visits every dictionary and stream of a document once: those reachable from each page with
     * its number (without entering another page), then the rest from the trailer with page 0. A
     * visitor may remove entries; what it removed is not visited.
     */
    public static void walk(PDDocument document, BiConsumer<COSDictionary, Integer> visitor) {
        Set<COSBase> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        int number = 0;
        for (PDPage page : document.getPages())
            walk(page.getCOSObject(), ++number, seen, visitor);
        walk(document.getDocument().getTrailer(), 0, seen, visitor);
    }

    private static void walk(COSDictionary root, int page, Set<COSBase> seen, BiConsumer<COSDictionary, Integer> visitor) {
        Deque<COSBase> stack = new ArrayDeque<>();
        stack.push(root);
        while (!stack.isEmpty()) {
            COSBase base = stack.pop();
            if (base instanceof COSObject)
                base = ((COSObject) base).getObject();
            if (base instanceof COSDictionary dictionary) {
                if (dictionary != root && COSName.PAGE.equals(dictionary.getCOSName(COSName.TYPE)) || !seen.add(dictionary))
                    continue;
                visitor.accept(dictionary, page);
                dictionary.getValues().forEach(stack::push);
            } else if (base instanceof COSArray array && seen.add(array)) {
                array.forEach(stack::push);
            }
        }
    }

    private void visit(COSDictionary dictionary, int page) {
        if (dictionary.containsKey(COSName.AA)) {
            dictionary.removeItem(COSName.AA);
            event(WARNING, REMOVED_ACTION, GENERIC, "Removed additional actions.", "AA", page);
        }
        for (COSName key : List.of(COSName.A, COSName.OPEN_ACTION, COSName.NEXT))
            removeActions(dictionary, key, page);
        if (dictionary.getCOSArray(COSName.ANNOTS) != null)
            annotations(dictionary.getCOSArray(COSName.ANNOTS), page);
        if (dictionary.getCOSDictionary(COSName.EF) != null)
            embeddedFile(dictionary, page);
        if ("Sig".equals(dictionary.getNameAsString(COSName.FT)) && dictionary.containsKey(COSName.V)) {
            dictionary.removeItem(COSName.V);
            event(WARNING, REMOVED_SIGNATURE, GENERIC, "Removed a signature, which the conversion would break.",
                    dictionary.getString(COSName.T), page);
        }
        if (COSName.FONT.equals(dictionary.getCOSName(COSName.TYPE)) && SIMPLE_FONTS.contains(dictionary.getNameAsString(COSName.SUBTYPE))
                && !embedded(dictionary))
            fonts.putIfAbsent(dictionary, page);
        if (!options.toUnicode().isEmpty() && COSName.FONT.equals(dictionary.getCOSName(COSName.TYPE))
                && Set.of("Type1", "MMType1", "TrueType", "Type3", "Type0").contains(dictionary.getNameAsString(COSName.SUBTYPE)))
            unicodeFonts.putIfAbsent(dictionary, page);
        if (part == 1)
            forbiddenInPart1(dictionary, page);
        if (dictionary instanceof COSStream stream && (COSName.LZW_DECODE.equals(stream.getFilters())
                || stream.getFilters() instanceof COSArray filters && filters.toList().contains(COSName.LZW_DECODE)))
            reencode(stream, page);
    }

    /**
     * Re-encodes a stream compressed with LZW, which PDF/A forbids: a photo (8 bits of RGB or gray)
     * as JPEG at the options' quality, anything else with Flate.
     */
    private void reencode(COSStream stream, int page) {
        boolean photo = options.imageQuality() >= 0 && COSName.IMAGE.equals(stream.getCOSName(COSName.SUBTYPE))
                && stream.getInt(COSName.BITS_PER_COMPONENT) == 8 && !stream.containsKey(COSName.DECODE)
                && List.of(COSName.DEVICERGB, COSName.DEVICEGRAY).contains(stream.getDictionaryObject(COSName.COLORSPACE));
        try {
            COSStream encoded;
            if (photo) {
                BufferedImage image = new PDImageXObject(new PDStream(stream), null).getImage();
                encoded = JPEGFactory.createFromImage(document, image, options.imageQuality() / 100f).getCOSObject();
                stream.setItem(COSName.COLORSPACE, encoded.getDictionaryObject(COSName.COLORSPACE));
            } else {
                encoded = new COSStream();
                try (InputStream in = stream.createInputStream(); OutputStream out = encoded.createOutputStream(COSName.FLATE_DECODE)) {
                    in.transferTo(out);
                }
            }
            stream.removeItem(COSName.DECODE_PARMS);
            try (InputStream in = encoded.createRawInputStream(); OutputStream out = stream.createRawOutputStream()) {
                in.transferTo(out);
            }
            stream.setItem(COSName.FILTER, encoded.getFilters());
        } catch (IOException e) {
            return; // the check of the output reports it
        }
        event(photo ? WARNING : INFORMATION, VISUAL_DIFFERENCES, GENERIC, photo ? "Re-encoded an LZW image as JPEG at quality "
                + options.imageQuality() + "." : "Re-encoded an LZW stream with Flate.", "LZWDecode", page);
    }

    private void removeActions(COSDictionary holder, COSName key, int page) {
        COSBase value = holder.getDictionaryObject(key);
        if (value instanceof COSDictionary action && forbidden(action)) {
            holder.removeItem(key);
            event(WARNING, REMOVED_ACTION, GENERIC, "Removed a " + action.getNameAsString(COSName.S) + " action.",
                    action.getNameAsString(COSName.S), page);
        } else if (value instanceof COSArray actions) {
            for (int i = actions.size() - 1; i >= 0; i--) {
                if (actions.getObject(i) instanceof COSDictionary action && forbidden(action)) {
                    actions.remove(i);
                    event(WARNING, REMOVED_ACTION, GENERIC, "Removed a " + action.getNameAsString(COSName.S) + " action.",
                            action.getNameAsString(COSName.S), page);
                }
            }
        }
    }

    private static boolean forbidden(COSDictionary action) {
        String type = action.getNameAsString(COSName.S);
        return type != null && (FORBIDDEN_ACTIONS.contains(type)
                || type.equals("Named") && !NAMED_ACTIONS.contains(action.getNameAsString(COSName.N)));
    }

    /** Removes the annotations that the part forbids, makes the others printable and visible. */
    private void annotations(COSArray annotations, int page) {
        for (int i = annotations.size() - 1; i >= 0; i--) {
            if (!(annotations.getObject(i) instanceof COSDictionary annotation))
                continue;
            String type = String.valueOf(annotation.getNameAsString(COSName.SUBTYPE));
            boolean attachment = type.equals("FileAttachment") && part < 3;
            if (!(part == 1 ? ANNOTATIONS_1 : ANNOTATIONS_2).contains(type) || attachment) {
                annotations.remove(i);
                event(WARNING, attachment ? REMOVED_EMBEDDED_FILE : MULTIMEDIA.contains(type) ? REMOVED_MULTIMEDIA : REMOVED_ANNOTATION,
                        attachment ? REMOVED_FILE_ATTACHMENT : GENERIC, "Removed a " + type + " annotation.", type, page);
                continue;
            }
            int flags = annotation.getInt(COSName.F, 0);
            int fixed = (flags | 4) & ~(1 | 2 | 32 | 256); // Print; not Invisible, Hidden, NoView, ToggleNoView
            if (fixed != flags && !type.equals("Popup")) {
                annotation.setInt(COSName.F, fixed);
                if ((flags & (1 | 2 | 32 | 256)) != 0)
                    event(WARNING, VISUAL_DIFFERENCES, GENERIC, "Made a hidden " + type + " annotation visible.", type, page);
                if ((flags & 4) == 0)
                    event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Set the print flag of a " + type + " annotation.", type, page);
            }
            COSDictionary appearance = annotation.getCOSDictionary(COSName.AP);
            if (appearance != null) {
                if (appearance.containsKey(COSName.D) || appearance.containsKey(COSName.R))
                    event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Removed the down and rollover appearances of a " + type
                            + " annotation.", type, page);
                appearance.removeItem(COSName.D);
                appearance.removeItem(COSName.R);
            } else if (type.equals("Widget")) {
                // A field with nothing to show, e.g. an empty signature field: an empty appearance
                PDAppearanceStream empty = new PDAppearanceStream(document);
                COSArray rect = annotation.getCOSArray(COSName.RECT);
                PDRectangle box = rect == null ? new PDRectangle() : new PDRectangle(rect);
                empty.setBBox(new PDRectangle(box.getWidth(), box.getHeight()));
                PDAppearanceDictionary dictionary = new PDAppearanceDictionary();
                dictionary.setNormalAppearance(empty);
                annotation.setItem(COSName.AP, dictionary);
                event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Gave a Widget annotation without appearance an empty one.", type, page);
            } else if (part > 1 && !Set.of("Popup", "Link").contains(type)) {
                try {
                    PDAnnotation.createAnnotation(annotation).constructAppearances(document);
                } catch (IOException | RuntimeException e) {
                    // no appearance: removed below
                }
                if (annotation.getCOSDictionary(COSName.AP) == null) {
                    annotations.remove(i);
                    event(WARNING, REMOVED_ANNOTATION, GENERIC, "Removed a " + type + " annotation without appearance.", type, page);
                } else {
                    event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Made the appearance of a " + type + " annotation.", type, page);
                }
            }
        }
    }

    /** Removes an embedded file for parts 1 and 2; for part 3 gives it what PDF/A-3 requires. */
    private void embeddedFile(COSDictionary specification, int page) {
        String name = specification.getString(COSName.UF, specification.getString(COSName.F, "file"));
        if (part < 3) {
            specification.removeItem(COSName.EF);
            event(WARNING, REMOVED_EMBEDDED_FILE, REMOVED_FILE, "Removed the embedded file " + name + ".", name, page);
            return;
        }
        specification.setString(COSName.F, specification.getString(COSName.F, name));
        specification.setString(COSName.UF, name);
        if (!specification.containsKey(COSName.AF_RELATIONSHIP))
            specification.setName(COSName.AF_RELATIONSHIP, "Unspecified");
        for (COSBase file : specification.getCOSDictionary(COSName.EF).getValues()) {
            if (file instanceof COSObject)
                file = ((COSObject) file).getObject();
            if (file instanceof COSStream stream && !stream.containsKey(COSName.SUBTYPE))
                stream.setName(COSName.SUBTYPE, "application/octet-stream");
        }
        COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        COSArray associated = catalog.getCOSArray(COSName.AF);
        if (associated == null)
            catalog.setItem(COSName.AF, associated = new COSArray());
        if (!associated.toList().contains(specification))
            associated.add(specification);
        event(INFORMATION, CONVERTED_EMBEDDED_FILE, COPIED_EMBEDDED_FILE, "Kept the embedded file " + name + ".", name, page);
    }

    /** PDF/A-1 has no transparency and no optional content. */
    private void forbiddenInPart1(COSDictionary dictionary, int page) {
        boolean removed = false;
        if (COSName.IMAGE.equals(dictionary.getCOSName(COSName.SUBTYPE))) {
            removed = dictionary.containsKey(COSName.SMASK) || dictionary.containsKey(COSName.getPDFName("SMaskInData"));
            dictionary.removeItem(COSName.SMASK);
            dictionary.removeItem(COSName.getPDFName("SMaskInData"));
        } else if (dictionary.containsKey(COSName.SMASK) && !COSName.NONE.equals(dictionary.getDictionaryObject(COSName.SMASK))) {
            dictionary.setItem(COSName.SMASK, COSName.NONE);
            removed = true;
        }
        for (COSName key : List.of(COSName.CA, COSName.CA_NS)) {
            if (dictionary.getDictionaryObject(key) instanceof COSNumber alpha && alpha.floatValue() != 1) {
                dictionary.setItem(key, new COSFloat(1));
                removed = true;
            }
        }
        COSBase blend = dictionary.getDictionaryObject(COSName.BM);
        if (blend != null && !COSName.getPDFName("Normal").equals(blend) && !COSName.getPDFName("Compatible").equals(blend)) {
            dictionary.setItem(COSName.BM, COSName.getPDFName("Normal"));
            removed = true;
        }
        COSDictionary group = dictionary.getCOSDictionary(COSName.GROUP);
        if (group != null && COSName.TRANSPARENCY.equals(group.getCOSName(COSName.S))) {
            dictionary.removeItem(COSName.GROUP);
            removed = true;
        }
        if (removed)
            event(WARNING, REMOVED_TRANSPARENCY, GENERIC, "Removed transparency.", "", page);
        if (dictionary.containsKey(COSName.OC)) {
            dictionary.removeItem(COSName.OC);
            event(WARNING, REMOVED_OPTIONAL_CONTENT, GENERIC, "Removed the optional content.", "OC", page);
        }
    }

    private static boolean embedded(COSDictionary font) {
        PDFontDescriptor descriptor = font.getCOSDictionary(COSName.FONT_DESC) == null ? null
                : new PDFontDescriptor(font.getCOSDictionary(COSName.FONT_DESC));
        return descriptor != null && (descriptor.getFontFile() != null || descriptor.getFontFile2() != null
                || descriptor.getFontFile3() != null);
    }

    /**
     * Replaces a simple font that is not embedded by an embedded TrueType font (see {@link
     * #fontFile}), whole or subset as the options say, keeping its character codes; the font
     * dictionary is changed in place, so every use gets the substitute.
     */
    private void substitute(COSDictionary font, int page) throws IOException {
        PDFont original = PDFontFactory.createFont(font);
        if (!(original instanceof PDSimpleFont simple) || simple.getEncoding() == null)
            return; // a CID font or a symbolic one: the check of the output reports it
        Encoding encoding = simple.getEncoding();
        if (!(encoding instanceof WinAnsiEncoding) && !(encoding instanceof MacRomanEncoding)) {
            COSArray differences = new COSArray();
            encoding.getCodeToNameMap().forEach((code, glyph) -> {
                if (!glyph.equals(WinAnsiEncoding.INSTANCE.getName(code))) {
                    differences.add(org.apache.pdfbox.cos.COSInteger.get(code));
                    differences.add(COSName.getPDFName(glyph));
                }
            });
            // PDF/A-1 allows no Differences here: a Latin text font keeps WinAnsi's glyph at the few codes that differ
            encoding = differences.size() == 0 || part == 1 && !simple.isSymbolic() ? WinAnsiEncoding.INSTANCE
                    : new DictionaryEncoding(COSName.WIN_ANSI_ENCODING, differences);
        }
        String name = original.getName() == null ? "" : original.getName().replaceFirst("^[A-Z]{6}\\+", "");
        File file = fontFile(name, original.getFontDescriptor());
        try (TrueTypeFont ttf = new TTFParser().parse(new RandomAccessReadBufferedFile(file))) {
            ByteArrayOutputStream program = new ByteArrayOutputStream();
            String fontName = ttf.getName();
            if (options.subsetFonts()) {
                TTFSubsetter subsetter = new TTFSubsetter(ttf);
                for (String glyph : encoding.getCodeToNameMap().values()) {
                    String unicode = GlyphList.getAdobeGlyphList().toUnicode(glyph);
                    if (unicode != null && unicode.codePointCount(0, unicode.length()) == 1)
                        subsetter.add(unicode.codePointAt(0));
                }
                subsetter.writeToStream(program);
                StringBuilder tag = new StringBuilder();
                for (int n = ++substituted; tag.length() < 6; n /= 26)
                    tag.append((char) ('A' + n % 26));
                fontName = tag + "+" + fontName;
            } else {
                Files.copy(file.toPath(), program);
            }
            PDTrueTypeFont substitute = PDTrueTypeFont.load(document, new ByteArrayInputStream(program.toByteArray()), encoding);
            substitute.getCOSObject().setName(COSName.BASE_FONT, fontName);
            substitute.getFontDescriptor().setFontName(fontName);
            font.clear();
            font.addAll(substitute.getCOSObject());
        }
        event(WARNING, SUBSTITUTED_FONT, SUBSTITUTED, "Replaced the font " + name + ", which was not embedded, by an embedded "
                + file.getName().replace(".ttf", "") + ".", name, page);
    }

    /** A font's substitute: a .ttf file named like it in a directory of the options, else the closest DejaVu face. */
    private File fontFile(String name, PDFontDescriptor descriptor) {
        String key = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        for (File directory : options.fontDirectories()) {
            File[] files = directory.listFiles((dir, file) -> file.toLowerCase(Locale.ROOT).endsWith(".ttf")
                    && file.substring(0, file.length() - 4).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "").equals(key));
            if (files != null && files.length > 0)
                return files[0];
        }
        return new File(FONTS + face(name, descriptor) + ".ttf");
    }

    /** The DejaVu face closest to a font: serif, mono or sans, bold, italic. */
    private static String face(String name, PDFontDescriptor descriptor) {
        String lower = name.toLowerCase();
        boolean serif = lower.matches(".*(times|serif|roman|georgia|garamond|book).*") && !lower.contains("sans")
                || descriptor != null && descriptor.isSerif() && !lower.contains("sans");
        boolean mono = lower.matches(".*(courier|mono|consol).*") || descriptor != null && descriptor.isFixedPitch();
        boolean bold = lower.contains("bold") || descriptor != null && (descriptor.isForceBold() || descriptor.getFontWeight() >= 600);
        boolean italic = lower.matches(".*(italic|oblique).*") || descriptor != null && descriptor.isItalic();
        String family = mono ? "DejaVuSansMono" : serif ? "DejaVuSerif" : "DejaVuSans";
        String style = (bold ? "Bold" : "") + (italic ? serif && !mono ? "Italic" : "Oblique" : "");
        return style.isEmpty() ? family : family + "-" + style;
    }

    /** Sets the output intent the options name, else keeps the document's PDF/A output intent, else adds sRGB. */
    private void outputIntent() throws IOException {
        String chosen = options.outputIntent();
        for (PDOutputIntent intent : document.getDocumentCatalog().getOutputIntents()) {
            if (chosen == null && "GTS_PDFA1".equals(intent.getCOSObject().getNameAsString(COSName.S)) && intent.getDestOutputIntent() != null) {
                event(INFORMATION, MANAGED_COLORS, COPIED_OUTPUT_INTENT, "Kept the document's PDF/A output intent.",
                        intent.getOutputConditionIdentifier(), 0);
                return;
            }
        }
        if (chosen != null)
            document.getDocumentCatalog().getCOSObject().removeItem(COSName.OUTPUT_INTENTS);
        // a profile of the color.org registry has its name; the JDK's linear gray has none
        String condition = "grayscale".equals(chosen) ? "Linear grayscale" : "sRGB IEC61966-2.1";
        PDOutputIntent intent = new PDOutputIntent(document, new ByteArrayInputStream(profile(chosen == null ? "srgb" : chosen)));
        intent.setInfo(condition);
        intent.setOutputCondition(condition);
        intent.setOutputConditionIdentifier("grayscale".equals(chosen) ? "Custom" : condition);
        intent.setRegistryName("http://www.color.org");
        document.getDocumentCatalog().addOutputIntent(intent);
        event(INFORMATION, MANAGED_COLORS, chosen == null ? GENERATED_OUTPUT_INTENT : SET_OUTPUT_INTENT,
                "Added an output intent " + condition + ".", condition, 0);
    }

    /** Gives every resource dictionary default colour spaces of the profiles named, for their device families. */
    private void defaultColorSpaces(Set<String> profiles) throws IOException {
        COSDictionary defaults = new COSDictionary();
        for (String name : profiles) {
            String family = FAMILIES.get(name);
            PDStream profile = new PDStream(document, new ByteArrayInputStream(profile(name)), COSName.FLATE_DECODE);
            profile.getCOSObject().setInt(COSName.N, family.equals("CMYK") ? 4 : family.equals("RGB") ? 3 : 1);
            defaults.setItem(COSName.getPDFName("Default" + family), new COSArray(List.of(COSName.ICCBASED, profile.getCOSObject())));
            event(INFORMATION, MANAGED_COLORS, SET_COLOR_PROFILE, "Set the profile " + name + " for Device" + family + " colours.",
                    "Default" + family, 0);
        }
        walk(document, (dictionary, page) -> {
            if (COSName.FORM.equals(dictionary.getCOSName(COSName.SUBTYPE)) && dictionary.getCOSDictionary(COSName.RESOURCES) == null)
                dictionary.setItem(COSName.RESOURCES, new COSDictionary());
            COSDictionary resources = dictionary.getCOSDictionary(COSName.RESOURCES);
            if (resources != null) {
                if (resources.getCOSDictionary(COSName.COLORSPACE) == null)
                    resources.setItem(COSName.COLORSPACE, new COSDictionary());
                resources.getCOSDictionary(COSName.COLORSPACE).addAll(defaults);
            }
        });
    }

    /**
     * Writes the XMP metadata with the pdfaid claim, its document properties matching the
     * document information dictionary (where that lacks one that the XMP has, taken from it); the
     * rest of the XMP (e.g. dc:rights, xmp:Label) stays as it is.
     */
    private void metadata() throws Exception {
        XMPMetadata xmp = null;
        PDMetadata stream = document.getDocumentCatalog().getMetadata();
        if (stream != null) {
            try {
                xmp = new DomXmpParser().parse(stream.toByteArray());
            } catch (Exception e) {
                event(WARNING, REMOVED_METADATA, REMOVED_DOCUMENT_METADATA, "Replaced XMP metadata that cannot be read.", "Metadata", 0);
            }
        }
        if (xmp == null)
            xmp = XMPMetadata.createXMPMetadata();
        PDDocumentInformation info = document.getDocumentInformation();
        DublinCoreSchema dc = xmp.getDublinCoreSchema();
        XMPBasicSchema basic = xmp.getXMPBasicSchema();
        AdobePDFSchema pdf = xmp.getAdobePDFSchema();
        if (dc != null) {
            info.setTitle(info.getTitle() != null ? info.getTitle() : dc.getTitle());
            info.setAuthor(info.getAuthor() != null || dc.getCreators() == null ? info.getAuthor() : String.join(", ", dc.getCreators()));
            info.setSubject(info.getSubject() != null ? info.getSubject() : dc.getDescription());
        }
        if (basic != null) {
            info.setCreator(info.getCreator() != null ? info.getCreator() : basic.getCreatorTool());
            info.setCreationDate(info.getCreationDate() != null ? info.getCreationDate() : basic.getCreateDate());
        }
        if (pdf != null) {
            info.setProducer(info.getProducer() != null ? info.getProducer() : pdf.getProducer());
            info.setKeywords(info.getKeywords() != null ? info.getKeywords() : pdf.getKeywords());
        }
        Calendar now = Calendar.getInstance();
        now.set(Calendar.MILLISECOND, 0);
        info.setModificationDate(now);
        if (info.getCreationDate() == null)
            info.setCreationDate(now);
        if (xmp.getPDFAIdentificationSchema() != null)
            xmp.removeSchema(xmp.getPDFAIdentificationSchema());
        dc = dc != null ? dc : xmp.createAndAddDublinCoreSchema();
        if (info.getTitle() != null)
            dc.setTitle(info.getTitle());
        if (info.getAuthor() != null) {
            if (dc.getCreatorsProperty() != null) // PDF/A: one creator, the Author
                dc.removeProperty(dc.getCreatorsProperty());
            dc.addCreator(info.getAuthor());
        }
        if (info.getSubject() != null)
            dc.setDescription(info.getSubject());
        basic = basic != null ? basic : xmp.createAndAddXMPBasicSchema();
        basic.setCreateDate(info.getCreationDate());
        basic.setModifyDate(info.getModificationDate());
        if (info.getCreator() != null)
            basic.setCreatorTool(info.getCreator());
        pdf = pdf != null ? pdf : xmp.createAndAddAdobePDFSchema();
        if (info.getProducer() != null)
            pdf.setProducer(info.getProducer());
        if (info.getKeywords() != null)
            pdf.setKeywords(info.getKeywords());
        PDFAIdentificationSchema id = xmp.createAndAddPDFAIdentificationSchema();
        id.setPart(part);
        id.setConformance(String.valueOf(level));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new XmpSerializer().serialize(xmp, out, true);
        PDMetadata metadata = new PDMetadata(document);
        metadata.importXMPMetadata(out.toByteArray());
        document.getDocumentCatalog().setMetadata(metadata);
        // no category names written metadata: the plainest one
        event(INFORMATION, VISUAL_DIFFERENCES, GENERIC, "Wrote the XMP metadata with the PDF/A-" + part + Character.toLowerCase(level)
                + " identification, in step with the document information.", "Metadata", 0);
    }

    /**
     * Reads a mapping for ToUnicode maps, a line per mapping: a glyph name or a character code (hex
     * after 0x), then the Unicode value in hex (several, separated by spaces, for a sequence such as
     * a ligature's), e.g. {@code circlecopyrt 00A9} or {@code 0x1B 0066 0066}; blank lines and what
     * follows a # are left out.
     *
     * @return the Unicode text of each glyph name and of each code (as 0x and lower-case hex digits)
     * @throws IllegalArgumentException for a line that is not a mapping
     */
    public static Map<String, String> unicodeMapping(String text) {
        Map<String, String> mapping = new LinkedHashMap<>();
        for (String line : text.split("\\R")) {
            String[] fields = line.replaceFirst("#.*", "").trim().split("\\s+");
            if (fields[0].isEmpty())
                continue;
            StringBuilder unicode = new StringBuilder();
            for (int i = 1; i < fields.length; i++)
                unicode.appendCodePoint(Integer.parseInt(fields[i], 16));
            if (unicode.length() == 0)
                throw new IllegalArgumentException("The mapping line \"" + line + "\" has no Unicode value.");
            boolean code = fields[0].matches("0[xX]\\p{XDigit}+");
            mapping.put(code ? "0x" + Integer.toHexString(Integer.parseInt(fields[0].substring(2), 16)) : fields[0], unicode.toString());
        }
        return mapping;
    }

    /**
     * Rebuilds a font's ToUnicode map where the options' mapping names one of its codes or glyph
     * names; its other codes keep their Unicode values (of its ToUnicode map, else of its glyph
     * names). Codes are one byte for a simple font and two for a composite font with an Identity
     * encoding; another composite font is left as it is.
     */
    private void toUnicode(COSDictionary font, int page) throws IOException {
        PDFont pdFont = PDFontFactory.createFont(font);
        boolean simple = pdFont instanceof PDSimpleFont;
        if (!simple && !List.of(COSName.IDENTITY_H, COSName.IDENTITY_V).contains(font.getDictionaryObject(COSName.ENCODING)))
            return;
        Encoding encoding = simple ? ((PDSimpleFont) pdFont).getEncoding() : null;
        CMap old = font.getDictionaryObject(COSName.TO_UNICODE) instanceof COSStream stream
                ? new CMapParser().parse(new RandomAccessReadBuffer(stream.createInputStream())) : null;
        Map<Integer, String> map = new TreeMap<>();
        boolean mapped = false;
        for (int code = 0; code < (simple ? 256 : 65536); code++) {
            String name = encoding == null ? null : encoding.getName(code);
            String unicode = options.toUnicode().getOrDefault("0x" + Integer.toHexString(code), options.toUnicode().get(name));
            mapped |= unicode != null;
            if (unicode == null && old != null)
                unicode = old.toUnicode(code, simple ? 1 : 2);
            if (unicode == null && name != null && !name.equals(".notdef"))
                unicode = GlyphList.getAdobeGlyphList().toUnicode(name);
            if (unicode != null)
                map.put(code, unicode);
        }
        if (!mapped)
            return;
        StringBuilder cmap = new StringBuilder("/CIDInit /ProcSet findresource begin\n12 dict begin\nbegincmap\n"
                + "/CIDSystemInfo << /Registry (Adobe) /Ordering (UCS) /Supplement 0 >> def\n/CMapName /Adobe-Identity-UCS def\n"
                + "/CMapType 2 def\n1 begincodespacerange\n" + (simple ? "<00> <FF>" : "<0000> <FFFF>") + "\nendcodespacerange\n");
        List<Map.Entry<Integer, String>> entries = new ArrayList<>(map.entrySet());
        for (int i = 0; i < entries.size(); i += 100) { // at most 100 a block
            List<Map.Entry<Integer, String>> block = entries.subList(i, Math.min(i + 100, entries.size()));
            cmap.append(block.size()).append(" beginbfchar\n");
            for (Map.Entry<Integer, String> entry : block)
                cmap.append(String.format(simple ? "<%02X> <" : "<%04X> <", entry.getKey()))
                        .append(HexFormat.of().withUpperCase().formatHex(entry.getValue().getBytes(StandardCharsets.UTF_16BE))).append(">\n");
            cmap.append("endbfchar\n");
        }
        cmap.append("endcmap\nCMapName currentdict /CMap defineresource pop\nend\nend\n");
        PDStream stream = new PDStream(document, new ByteArrayInputStream(cmap.toString().getBytes(StandardCharsets.US_ASCII)),
                COSName.FLATE_DECODE);
        font.setItem(COSName.TO_UNICODE, stream);
        String name = pdFont.getName() != null ? pdFont.getName() : font.getNameAsString(COSName.SUBTYPE); // a Type 3 font may have none
        event(INFORMATION, CONVERTED_FONT, GENERIC, "Made the ToUnicode map of the font " + name + " from the mapping.", name, page);
    }
}
