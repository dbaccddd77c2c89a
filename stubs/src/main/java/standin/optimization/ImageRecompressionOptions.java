// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.pdfbox.contentstream.PDFStreamEngine;
import org.apache.pdfbox.contentstream.operator.DrawObject;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.contentstream.operator.state.Concatenate;
import org.apache.pdfbox.contentstream.operator.state.Restore;
import org.apache.pdfbox.contentstream.operator.state.Save;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.util.Matrix;
import standin.Obj;

/**
 * Stand-in for a com.obbetra.optimization.ImageRecompressionOptions, and the image work of the
 * optimizer. Images of 8-bit gray or RGB samples (device, calibrated or ICC-based colour, which
 * they keep) are downsampled where a page shows them above the profile's resolution, and
 * re-encoded by the algorithm selection: 1 preserve quality keeps lossless images lossless and
 * re-encodes JPEG only when downsampled; 2 balanced uses JPEG for JPEG images and photos (more
 * than 256 colours) and Flate for the others; 3 speed re-encodes only what is downsampled, in its
 * own kind. A new encoding is kept only where it is smaller.
 */
public class ImageRecompressionOptions extends Obj {

    private static final Set<String> SPACES = Set.of("DeviceGray", "DeviceRGB", "CalGray", "CalRGB", "ICCBased");

    public ImageRecompressionOptions() {
        with("AlgorithmSelection", 1);
        with("CompressionQuality", 0.9);
    }

    public boolean setCompressionQualityNative(double quality) {
        if (!(quality >= 0 && quality <= 1))
            throw new IllegalArgumentException("The compression quality must be between 0 and 1.");
        set("CompressionQuality", quality);
        return true;
    }

    void apply(PDDocument document, Double resolution) throws IOException {
        Map<COSBase, double[]> needed = new IdentityHashMap<>();
        if (resolution != null) {
            Uses uses = new Uses(needed, resolution);
            for (PDPage page : document.getPages()) {
                uses.processPage(page);
                for (PDAnnotation annotation : page.getAnnotations())
                    uses.showAnnotation(annotation);
            }
        }
        for (COSDictionary dictionary : Optimizer.dictionaries(document)) {
            if (!(dictionary instanceof COSStream) || !COSName.IMAGE.equals(dictionary.getCOSName(COSName.SUBTYPE)))
                continue;
            try {
                recompress(document, (COSStream) dictionary, needed.get(dictionary));
            } catch (IOException | RuntimeException e) {
                // an image that PDFBox cannot decode (JPEG 2000, JBIG2, damaged data) stays as it is
            }
        }
    }

    private void recompress(PDDocument document, COSStream stream, double[] needed) throws IOException {
        PDImageXObject image = new PDImageXObject(new PDStream(stream), null);
        int components = image.getColorSpace().getNumberOfComponents();
        if (image.isStencil() || image.getBitsPerComponent() != 8 || (components != 1 && components != 3)
                || !SPACES.contains(image.getColorSpace().getName()) || image.getDecode() != null
                || image.getColorKeyMask() != null)
            return;
        int width = image.getWidth();
        int height = image.getHeight();
        double scale = needed == null ? 1 : Math.max(needed[0] / width, needed[1] / height);
        boolean downsample = scale < 1;
        boolean jpeg = "jpg".equals(image.getSuffix());
        int selection = (Integer) get("AlgorithmSelection");
        if (!downsample && (selection == 3 || (selection == 1 && jpeg)))
            return;
        // The raw samples (gray in all three bands), so that the image keeps its colour space; Java2D
        // scales RGB images without converting their colours.
        WritableRaster raw = image.getRawRaster();
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] samples = null;
        for (int band = 0; band < 3; band++) {
            samples = raw.getSamples(0, 0, width, height, band % components, samples);
            picture.getRaster().setSamples(0, 0, width, height, band, samples);
        }
        if (downsample) {
            width = Math.max(1, (int) Math.round(width * scale));
            height = Math.max(1, (int) Math.round(height * scale));
            picture = scale(picture, width, height);
        }
        boolean lossy = jpeg || (selection == 2 && isPhoto(picture));
        PDImageXObject made;
        if (components == 3) {
            made = lossy ? JPEGFactory.createFromImage(document, picture, quality())
                    : LosslessFactory.createFromImage(document, picture);
        } else {
            BufferedImage gray = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
            samples = picture.getRaster().getSamples(0, 0, width, height, 0, samples);
            gray.getRaster().setSamples(0, 0, width, height, 0, samples);
            // LosslessFactory reads gray images through getRGB, which would change their samples.
            byte[] data = ((DataBufferByte) gray.getRaster().getDataBuffer()).getData();
            made = lossy ? JPEGFactory.createFromImage(document, gray, quality())
                    : new PDImageXObject(document, new ByteArrayInputStream(Optimizer.deflate(data)),
                            COSName.FLATE_DECODE, width, height, 8, PDDeviceGray.INSTANCE);
        }
        COSStream encoded = made.getCOSObject();
        if (encoded.getLength() >= stream.getLength())
            return;
        for (COSName key : List.of(COSName.WIDTH, COSName.HEIGHT, COSName.BITS_PER_COMPONENT, COSName.FILTER,
                COSName.DECODE_PARMS, COSName.DL))
            stream.setItem(key, encoded.getItem(key));
        try (InputStream in = encoded.createRawInputStream(); OutputStream out = stream.createRawOutputStream()) {
            in.transferTo(out);
        }
    }

    private float quality() {
        return ((Double) get("CompressionQuality")).floatValue();
    }

    /** Whether an image has more than 256 colours. */
    private static boolean isPhoto(BufferedImage picture) {
        Set<Integer> colours = new HashSet<>();
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                if (colours.add(picture.getRGB(x, y)) && colours.size() > 256)
                    return true;
            }
        }
        return false;
    }

    /** Scales an image down with Java2D: halving steps, then the rest, each bilinear. */
    private static BufferedImage scale(BufferedImage picture, int width, int height) {
        while (picture.getWidth() / 2 >= width && picture.getHeight() / 2 >= height)
            picture = draw(picture, picture.getWidth() / 2, picture.getHeight() / 2);
        return draw(picture, width, height);
    }

    private static BufferedImage draw(BufferedImage picture, int width, int height) {
        BufferedImage scaled = new BufferedImage(width, height, picture.getType());
        Graphics2D graphics = scaled.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics.drawImage(picture, 0, 0, width, height, null);
        graphics.dispose();
        return scaled;
    }

    /**
     * Finds the pixels that each image, and its soft mask, needs to be shown at a resolution: its
     * largest size on the pages and in their annotations' appearances, in pixels across and down.
     */
    private static final class Uses extends PDFStreamEngine {

        private final Map<COSBase, double[]> needed;
        private final double resolution;

        Uses(Map<COSBase, double[]> needed, double resolution) {
            this.needed = needed;
            this.resolution = resolution;
            addOperator(new Concatenate(this));
            addOperator(new Save(this));
            addOperator(new Restore(this));
            addOperator(new DrawObject(this));
        }

        @Override
        protected void processOperator(Operator operator, List<COSBase> operands) throws IOException {
            if (!"Do".equals(operator.getName()) || operands.isEmpty() || !(operands.get(0) instanceof COSName)
                    || !getResources().isImageXObject((COSName) operands.get(0))) {
                super.processOperator(operator, operands);
                return;
            }
            COSDictionary image = getResources().getXObject((COSName) operands.get(0)).getCOSObject();
            Matrix ctm = getGraphicsState().getCurrentTransformationMatrix();
            for (COSDictionary shown : new COSDictionary[] { image, image.getCOSDictionary(COSName.SMASK) }) {
                if (shown == null)
                    continue;
                double[] size = needed.computeIfAbsent(shown, key -> new double[2]);
                size[0] = Math.max(size[0], Math.hypot(ctm.getValue(0, 0), ctm.getValue(0, 1)) / 72 * resolution);
                size[1] = Math.max(size[1], Math.hypot(ctm.getValue(1, 0), ctm.getValue(1, 1)) / 72 * resolution);
            }
        }
    }
}
