/*
 * Builds image files in memory with ImageIO for the tests. It can make a white RGB image with a
 * blue border, write a single image in any ImageIO format, or write a multi-page TIFF whose pages
 * can each carry a resolution. open hands the bytes to the project's Document.open through
 * Pdfs.stream.
 */
package com.obbetra.image;

import com.obbetra.Pdfs;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/** Makes the image files that the tests open, with ImageIO. */
public final class Images {

    /**
     * Static helpers only, so instances are never made.
     */
    private Images() {
    }

    /** An RGB image with a blue frame. */
    public static BufferedImage image(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, width, height);
        graphics.setColor(Color.BLUE);
        // The last pixel indices are width-1 and height-1, so the frame lies on the image's
        // outermost pixels.
        graphics.drawRect(0, 0, width - 1, height - 1);
        graphics.dispose();
        return image;
    }

    /** An image file of one page (no resolution), e.g. "png", "jpeg", "bmp", "gif". */
    public static byte[] file(String format, BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    /** A TIFF file of one page per image, each at its dpi (0: none). */
    public static byte[] tiff(BufferedImage[] images, double... dpi) throws IOException {
        // Takes the first registered TIFF writer; next throws if none is registered.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ImageOutputStream stream = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(stream);
            // A write sequence lets one TIFF file hold several images, each added by
            // writeToSequence.
            writer.prepareWriteSequence(null);
            for (int i = 0; i < images.length; i++) {
                IIOMetadata metadata = writer.getDefaultImageMetadata(
                        new javax.imageio.ImageTypeSpecifier(images[i]), writer.getDefaultWriteParam());
                // dpi needs at least one entry per image; a value of 0 or less keeps the default
                // metadata, which has no resolution.
                if (dpi[i] > 0) {
                    IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
                    IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
                    for (String axis : new String[] { "Horizontal", "Vertical" }) {
                        IIOMetadataNode size = new IIOMetadataNode(axis + "PixelSize");
                        // The standard metadata format gives pixel size in millimetres, so 300 DPI
                        // becomes 25.4/300, about 0.0847mm.
                        size.setAttribute("value", Double.toString(25.4 / dpi[i]));
                        dimension.appendChild(size);
                    }
                    root.appendChild(dimension);
                    metadata.mergeTree("javax_imageio_1.0", root);
                }
                writer.writeToSequence(new IIOImage(images[i], null, metadata), null);
            }
            // The sequence is ended inside the try so the TIFF is complete before the stream
            // closes.
            writer.endWriteSequence();
        }
        // The writer is released only after the stream is closed, and the bytes are read after
        // that.
        writer.dispose();
        return out.toByteArray();
    }

    public static Document open(byte[] bytes) throws Exception {
        return Document.open(Pdfs.stream(bytes));
    }
}
