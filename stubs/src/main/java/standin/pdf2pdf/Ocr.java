// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdf2pdf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.util.Matrix;

/**
 * OCR with Debian's tesseract, run as a process: each page that holds an image is rendered at the
 * OCR resolution, binarized at the threshold, recognized (tesseract's TSV word boxes), and its
 * words are laid over the page as invisible text (render mode 3) at their places, in DejaVu Sans
 * (embedded, fit for PDF/A), so that text extraction finds them.
 */
final class Ocr {

    static final String ENGINE = "tesseract";
    private static final File FONT = new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
    private static List<String> languages;

    private Ocr() {
    }

    /** The engines found: tesseract where it is on the PATH. */
    static List<String> engines() {
        for (String dir : System.getenv().getOrDefault("PATH", "").split(File.pathSeparator)) {
            if (new File(dir, ENGINE).canExecute())
                return List.of(ENGINE);
        }
        return List.of();
    }

    /** The languages tesseract has, from its --list-langs. */
    static synchronized List<String> languages() throws IOException, InterruptedException {
        if (languages == null) {
            List<String> lines = Arrays.asList(run(ENGINE, "--list-langs").split("\\R"));
            languages = List.copyOf(lines.subList(Math.min(1, lines.size()), lines.size())); // the first line names the directory
        }
        return languages;
    }

    /**
     * Recognizes the pages that hold images and lays their words over them.
     *
     * @param languages tesseract's languages joined by +, or null for its default
     * @param params more arguments for tesseract's command line, or null
     * @return whether any page got text
     */
    static boolean recognize(PDDocument document, String languages, String params, float dpi, float threshold) throws Exception {
        PDFRenderer renderer = new PDFRenderer(document);
        PDType0Font font = null;
        boolean changed = false;
        for (int i = 0; i < document.getNumberOfPages(); i++) {
            PDPage page = document.getPage(i);
            if (!hasImage(page.getResources(), 0))
                continue;
            BufferedImage image = binarize(renderer.renderImageWithDPI(i, dpi, ImageType.GRAY), threshold);
            List<String[]> rows = tesseract(image, languages, params, dpi);
            if (font == null)
                font = PDType0Font.load(document, FONT);
            changed |= lay(document, page, rows, font, 72 / dpi);
        }
        return changed;
    }

    private static boolean hasImage(PDResources resources, int depth) throws IOException {
        if (resources == null || depth > 8)
            return false;
        for (COSName name : resources.getXObjectNames()) {
            PDXObject object = resources.getXObject(name);
            if (object instanceof PDImageXObject || object instanceof PDFormXObject form && hasImage(form.getResources(), depth + 1))
                return true;
        }
        return false;
    }

    /** Black where the grey is below the threshold (0 to 100 of white). */
    private static BufferedImage binarize(BufferedImage grey, float threshold) {
        BufferedImage bitonal = new BufferedImage(grey.getWidth(), grey.getHeight(), BufferedImage.TYPE_BYTE_BINARY);
        float level = threshold * 255 / 100;
        for (int y = 0; y < grey.getHeight(); y++) {
            for (int x = 0; x < grey.getWidth(); x++)
                bitonal.getRaster().setSample(x, y, 0, grey.getRaster().getSample(x, y, 0) < level ? 0 : 1);
        }
        return bitonal;
    }

    /** tesseract's TSV rows: level, page, block, paragraph, line, word, left, top, width, height, confidence, text. */
    private static List<String[]> tesseract(BufferedImage image, String languages, String params, float dpi) throws Exception {
        Path dir = Files.createTempDirectory("ocr");
        try {
            ImageIO.write(image, "png", dir.resolve("page.png").toFile());
            List<String> command = new ArrayList<>(List.of(ENGINE, dir.resolve("page.png").toString(), dir.resolve("page").toString(),
                    "--dpi", String.valueOf(Math.round(dpi))));
            if (languages != null)
                command.addAll(List.of("-l", languages));
            if (params != null && !params.isBlank())
                command.addAll(Arrays.asList(params.trim().split("\\s+")));
            command.add("tsv");
            run(command.toArray(String[]::new));
            List<String[]> rows = new ArrayList<>();
            for (String line : Files.readAllLines(dir.resolve("page.tsv"), StandardCharsets.UTF_8)) {
                String[] row = line.split("\t", -1);
                if (row.length == 12 && row[0].matches("\\d+"))
                    rows.add(row);
            }
            return rows;
        } finally {
            for (String name : new String[] { "page.png", "page.tsv", "" })
                Files.deleteIfExists(dir.resolve(name));
        }
    }

    /** Lays the words invisibly over the page; the scale turns pixels of the rendering into points. */
    private static boolean lay(PDDocument document, PDPage page, List<String[]> rows, PDType0Font font, float scale) throws IOException {
        Map<String, float[]> lines = new HashMap<>(); // block/paragraph/line: top, height
        List<String[]> words = new ArrayList<>();
        for (String[] row : rows) {
            if (row[0].equals("4"))
                lines.put(row[2] + "/" + row[3] + "/" + row[4], new float[] { Float.parseFloat(row[7]), Float.parseFloat(row[9]) });
            if (row[0].equals("5")) {
                row[11] = encodable(font, row[11].trim());
                if (!row[11].isEmpty())
                    words.add(row);
            }
        }
        if (words.isEmpty())
            return false;
        try (PDPageContentStream content = new PDPageContentStream(document, page, PDPageContentStream.AppendMode.APPEND, true, true)) {
            content.transform(toPage(page, scale));
            content.beginText();
            content.setRenderingMode(RenderingMode.NEITHER);
            for (String[] word : words) {
                float[] line = lines.get(word[2] + "/" + word[3] + "/" + word[4]);
                float size = line[1], width = font.getStringWidth(word[11]) / 1000 * size;
                content.setFont(font, size);
                // rendering space runs downwards: the text matrix turns it back up; the baseline sits a fifth above the line's bottom
                content.setTextMatrix(new Matrix(Float.parseFloat(word[8]) / width, 0, 0, -1, Float.parseFloat(word[6]),
                        line[0] + line[1] * 0.8f));
                content.showText(word[11]);
            }
            content.endText();
        }
        return true;
    }

    /** The matrix from the page's rendering (at this scale, y down, rotation applied) to its user space. */
    private static Matrix toPage(PDPage page, float scale) {
        PDRectangle box = page.getCropBox();
        float l = box.getLowerLeftX(), b = box.getLowerLeftY(), r = box.getUpperRightX(), t = box.getUpperRightY();
        Matrix matrix = switch ((page.getRotation() % 360 + 360) % 360) {
            case 90 -> new Matrix(0, 1, 1, 0, l, b);
            case 180 -> new Matrix(-1, 0, 0, 1, r, b);
            case 270 -> new Matrix(0, -1, -1, 0, r, t);
            default -> new Matrix(1, 0, 0, -1, l, t);
        };
        matrix.concatenate(Matrix.getScaleInstance(scale, scale));
        return matrix;
    }

    /** The text without the characters the font lacks. */
    private static String encodable(PDType0Font font, String text) {
        StringBuilder kept = new StringBuilder();
        text.codePoints().forEach(c -> {
            try {
                font.encode(new String(Character.toChars(c)));
                kept.appendCodePoint(c);
            } catch (IOException | IllegalArgumentException e) {
                // no glyph: left out
            }
        });
        return kept.toString();
    }

    /** Runs a command and returns its output (with its messages); its failure is an IOException with them. */
    private static String run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0)
            throw new IOException(command[0] + ": " + output.trim());
        return output;
    }
}
