// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.ImageOptions.
package standin.pdf2image;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import org.w3c.dom.Element;
import standin.Obj;

/**
 * Stand-in for a com.obbetra.pdf2image.ImageOptions and its subclasses, by type: 1 Fax (bitonal
 * TIFF, CCITT T.4 for G3, T.6 for G4), 2 TIFF with JPEG, 3 TIFF with LZW, 4 TIFF with Flate
 * compression, 5 PNG, 6 JPEG. Enum properties hold the project enums' values. Where the project
 * code gives no default: white background, RGB, JPEG quality 75, fax G3 at standard resolution.
 * CMYK pages are converted from the rendered RGB with full black generation (no ICC profile: the
 * JDK has no CMYK one); TIFF with JPEG compression refuses CMYK, as the JDK's TIFF writer
 * compresses only 1- and 3-band byte images with JPEG.
 */
public class ImageOptions extends Obj {

    private final int type;

    /** CMYK from RGB and back with full black generation, through sRGB for CIEXYZ. */
    private static final ColorSpace CMYK = new ColorSpace(ColorSpace.TYPE_CMYK, 4) {
        private final ColorSpace sRgb = ColorSpace.getInstance(ColorSpace.CS_sRGB);

        @Override
        public float[] toRGB(float[] cmyk) {
            return new float[] { (1 - cmyk[0]) * (1 - cmyk[3]), (1 - cmyk[1]) * (1 - cmyk[3]), (1 - cmyk[2]) * (1 - cmyk[3]) };
        }

        @Override
        public float[] fromRGB(float[] rgb) {
            float white = Math.max(rgb[0], Math.max(rgb[1], rgb[2]));
            if (white == 0)
                return new float[] { 0, 0, 0, 1 };
            return new float[] { 1 - rgb[0] / white, 1 - rgb[1] / white, 1 - rgb[2] / white, 1 - white };
        }

        @Override
        public float[] toCIEXYZ(float[] cmyk) {
            return sRgb.toCIEXYZ(toRGB(cmyk));
        }

        @Override
        public float[] fromCIEXYZ(float[] xyz) {
            return fromRGB(sRgb.fromCIEXYZ(xyz));
        }
    };

    ImageOptions(int type) {
        this.type = type;
        if (type == 1) {
            with("VerticalResolution", 1);
            with("Compression", 1);
        } else {
            with("ColorSpace", type == 5 ? 1 : null);
        }
        if (type == 2 || type == 6)
            with("JpegQuality", 75);
        else if (type != 1)
            with("Background", 1);
    }

    @Override
    public int getType() {
        return type;
    }

    public boolean setJpegQualityNative(int quality) {
        if (quality < 1 || quality > 100)
            throw new IllegalArgumentException("The JPEG quality must be from 1 to 100.");
        set("JpegQuality", quality);
        return true;
    }

    public boolean setColorSpaceNative(int colorSpace, boolean isNull) {
        if (!isNull && (colorSpace < 1 || colorSpace > 3 || colorSpace == 3 && type == 2))
            throw new IllegalArgumentException(type == 2 ? "The color space must be RGB or gray." : "The color space must be RGB, gray or CMYK.");
        set("ColorSpace", isNull ? null : colorSpace);
        return true;
    }

    /** Whether the file can hold more than one page (TIFF). */
    boolean multiPage() {
        return type <= 4;
    }

    boolean transparent() {
        return type >= 3 && type <= 5 && (Integer) get("Background") == 2;
    }

    private boolean gray() {
        return type == 1 || Integer.valueOf(2).equals(get("ColorSpace"));
    }

    private boolean cmyk() {
        return Integer.valueOf(3).equals(get("ColorSpace"));
    }

    /** The BufferedImage type that a page is rendered into. */
    int renderType() {
        return transparent() ? BufferedImage.TYPE_INT_ARGB : gray() ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
    }

    /** The rendered page as the file holds it: bitonal for a fax, CMYK or gray with alpha where asked. */
    BufferedImage finish(BufferedImage rendered) {
        int width = rendered.getWidth();
        int height = rendered.getHeight();
        if (type == 1) {
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_BINARY);
            Graphics2D graphics = image.createGraphics();
            graphics.drawImage(rendered, 0, 0, null);
            graphics.dispose();
            return image;
        }
        if (cmyk()) {
            ColorModel model = new ComponentColorModel(CMYK, transparent(), false,
                    transparent() ? Transparency.TRANSLUCENT : Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            BufferedImage image = new BufferedImage(model, model.createCompatibleWritableRaster(width, height), false, null);
            return new ColorConvertOp(null).filter(rendered, image);
        }
        if (!transparent() || !gray())
            return rendered;
        // The gray of TYPE_BYTE_GRAY (not the linear gray that a conversion through CS_GRAY gives)
        ColorModel model = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_GRAY), true, false,
                Transparency.TRANSLUCENT, DataBuffer.TYPE_BYTE);
        WritableRaster raster = model.createCompatibleWritableRaster(width, height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int argb = rendered.getRGB(x, y);
                raster.setSample(x, y, 0, (77 * (argb >> 16 & 0xff) + 150 * (argb >> 8 & 0xff) + 29 * (argb & 0xff) + 128) >> 8);
                raster.setSample(x, y, 1, argb >>> 24);
            }
        }
        return new BufferedImage(model, raster, false, null);
    }

    /** Writes the pages, each with its x and y dpi, as one file of these options' format. */
    byte[] write(List<BufferedImage> images, List<double[]> dpi) throws IOException {
        String format = multiPage() ? "tiff" : type == 5 ? "png" : "jpeg";
        ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        if (type != 5) {
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionType(type == 1 ? ((Integer) get("Compression") == 2 ? "CCITT T.6" : "CCITT T.4")
                    : type == 3 ? "LZW" : type == 4 ? "ZLib" : "JPEG");
            if (type == 2 || type == 6)
                param.setCompressionQuality((Integer) get("JpegQuality") / 100f);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            if (multiPage())
                writer.prepareWriteSequence(null);
            for (int i = 0; i < images.size(); i++) {
                IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(images.get(i)), param);
                resolution(metadata, format, dpi.get(i));
                // The JDK's JPEG writer takes CMYK as a four-band raster; inverted, as the Adobe marker that it writes implies
                IIOImage image = type == 6 && cmyk() ? new IIOImage(inverted(images.get(i).getRaster()), null, metadata)
                        : new IIOImage(images.get(i), null, metadata);
                if (multiPage())
                    writer.writeToSequence(image, param);
                else
                    writer.write(null, image, param);
            }
            if (multiPage())
                writer.endWriteSequence();
        } finally {
            writer.dispose();
        }
        return out.toByteArray();
    }

    private static WritableRaster inverted(WritableRaster raster) {
        WritableRaster result = raster.createCompatibleWritableRaster();
        int[] samples = raster.getPixels(0, 0, raster.getWidth(), raster.getHeight(), (int[]) null);
        for (int i = 0; i < samples.length; i++)
            samples[i] = 255 - samples[i];
        result.setPixels(0, 0, raster.getWidth(), raster.getHeight(), samples);
        return result;
    }

    /**
     * Puts the resolution in the metadata: the standard tree for TIFF; PNG's pHYs and JPEG's JFIF
     * density directly, as the JDK's PNG and JPEG writers misread the standard tree's pixel size.
     */
    private static void resolution(IIOMetadata metadata, String format, double[] dpi) throws IOException {
        if (format.equals("jpeg")) {
            Element tree = (Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
            Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
            if (jfif == null) { // CMYK: JFIF holds gray and YCbCr only; the samples are CMYK, not YCCK
                ((Element) tree.getElementsByTagName("app14Adobe").item(0)).setAttribute("transform", "0");
            } else {
                jfif.setAttribute("resUnits", "1");
                jfif.setAttribute("Xdensity", Long.toString(Math.round(dpi[0])));
                jfif.setAttribute("Ydensity", Long.toString(Math.round(dpi[1])));
            }
            metadata.setFromTree("javax_imageio_jpeg_image_1.0", tree);
            return;
        }
        boolean png = format.equals("png");
        IIOMetadataNode root = new IIOMetadataNode(png ? "javax_imageio_png_1.0" : "javax_imageio_1.0");
        IIOMetadataNode node = new IIOMetadataNode(png ? "pHYs" : "Dimension");
        for (int axis = 0; axis < 2; axis++) {
            if (png) {
                node.setAttribute("pixelsPerUnit" + "XY".charAt(axis) + "Axis", Long.toString(Math.round(dpi[axis] / 0.0254)));
            } else {
                IIOMetadataNode size = new IIOMetadataNode(axis == 0 ? "HorizontalPixelSize" : "VerticalPixelSize");
                size.setAttribute("value", Double.toString(25.4 / dpi[axis]));
                node.appendChild(size);
            }
        }
        if (png)
            node.setAttribute("unitSpecifier", "meter");
        root.appendChild(node);
        metadata.mergeTree(root.getNodeName(), root);
    }
}
