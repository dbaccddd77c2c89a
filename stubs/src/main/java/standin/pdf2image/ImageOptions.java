// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.ImageOptions.
package standin.pdf2image;

import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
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
 * CMYK is refused: the JDK writes no CMYK images.
 */
public class ImageOptions extends Obj {

    private final int type;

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
        if (!isNull && colorSpace != 1 && colorSpace != 2)
            throw new IllegalArgumentException("The color space must be RGB or gray.");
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

    /** The BufferedImage type that a page is rendered into. */
    int renderType() {
        return transparent() ? BufferedImage.TYPE_INT_ARGB : gray() ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
    }

    /** The rendered page as the file holds it: bitonal for a fax, gray with alpha where asked. */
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
                IIOImage image = new IIOImage(images.get(i), null, metadata);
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

    /**
     * Puts the resolution in the metadata: the standard tree for TIFF; PNG's pHYs and JPEG's JFIF
     * density directly, as the JDK's PNG and JPEG writers misread the standard tree's pixel size.
     */
    private static void resolution(IIOMetadata metadata, String format, double[] dpi) throws IOException {
        if (format.equals("jpeg")) {
            Element tree = (Element) metadata.getAsTree("javax_imageio_jpeg_image_1.0");
            Element jfif = (Element) tree.getElementsByTagName("app0JFIF").item(0);
            jfif.setAttribute("resUnits", "1");
            jfif.setAttribute("Xdensity", Long.toString(Math.round(dpi[0])));
            jfif.setAttribute("Ydensity", Long.toString(Math.round(dpi[1])));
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
