// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image.Page.
package standin.image;

import java.awt.image.BufferedImage;
import javax.imageio.metadata.IIOMetadata;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import standin.Obj;
import standin.Project;

/**
 * Stand-in for a com.obbetra.image.Page: one decoded image of a document and its resolution in
 * dpi, null where the file gives none.
 */
public class Page extends Obj {
    private final BufferedImage image;
    private final double[] dpi;

    Page(BufferedImage image, double[] dpi) {
        this.image = image;
        this.dpi = dpi;
    }

    public BufferedImage image() {
        return image;
    }

    public double[] dpi() {
        return dpi;
    }

    public Object getSizeNative() {
        return Project.make("com.obbetra.geometry.integer.Size", image.getWidth(), image.getHeight());
    }

    public Object getResolutionNative() {
        return dpi == null ? null : Project.make("com.obbetra.geometry.units.Resolution", dpi[0], dpi[1]);
    }

    /**
     * The x and y dpi from the standard metadata tree (millimetres per pixel), null where it
     * has none. Rounded to 0.1: a PNG stores pixels per metre, so its 300 dpi reads back as
     * 299.9994.
     */
    static double[] resolution(IIOMetadata metadata) {
        if (metadata == null || !metadata.isStandardMetadataFormatSupported())
            return null;
        double[] dpi = new double[2];
        Node tree = metadata.getAsTree("javax_imageio_1.0");
        for (Node node = tree.getFirstChild(); node != null; node = node.getNextSibling()) {
            for (Node child = node.getFirstChild(); node.getNodeName().equals("Dimension") && child != null;
                    child = child.getNextSibling()) {
                // The BMP reader names them HorizontalPhysicalPixelSpacing
                String name = child.getNodeName().replace("PhysicalPixelSpacing", "PixelSize");
                int axis = name.equals("HorizontalPixelSize") ? 0 : name.equals("VerticalPixelSize") ? 1 : -1;
                String value = ((Element) child).getAttribute("value");
                if (axis >= 0 && !value.isEmpty() && Double.parseDouble(value) > 0)
                    dpi[axis] = Math.round(254 / Double.parseDouble(value)) / 10.0;
            }
        }
        return dpi[0] > 0 && dpi[1] > 0 ? dpi : null;
    }
}
