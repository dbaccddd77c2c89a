// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.ImageMapping.
package standin.image2pdf;

import standin.Obj;
import standin.Project;

/**
 * Stand-in for a com.obbetra.image2pdf.ImageMapping: how an image of a given physical size is put
 * on a page. Sizes and margins are in points, margins in the natives' order left, bottom, right,
 * top. Where the project code gives no default, the mappings take an A4 page without margin.
 */
public abstract class ImageMapping extends Obj {

    static final double[] A4 = { 210 * 72 / 25.4, 297 * 72 / 25.4 };

    /**
     * Places an image of this physical size (points).
     *
     * @return page width and height, then the image's x, y, width and height on the page
     */
    public abstract double[] place(double width, double height);

    /**
     * Shrinks the image, never enlarging it, into the page less its margin and centres it there.
     *
     * @throws IllegalArgumentException where the margin leaves no room on the page
     */
    static double[] shrink(double[] page, double[] margin, double width, double height) {
        double areaWidth = page[0] - margin[0] - margin[2];
        double areaHeight = page[1] - margin[1] - margin[3];
        if (areaWidth <= 0 || areaHeight <= 0)
            throw new IllegalArgumentException("The page margin leaves no room for the image.");
        double scale = Math.min(1, Math.min(areaWidth / width, areaHeight / height));
        return new double[] { page[0], page[1], margin[0] + (areaWidth - width * scale) / 2,
                margin[1] + (areaHeight - height * scale) / 2, width * scale, height * scale };
    }

    static double[] size(double width, double height) {
        if (!(width > 0 && height > 0 && width < Double.POSITIVE_INFINITY && height < Double.POSITIVE_INFINITY))
            throw new IllegalArgumentException("The size must be positive and finite.");
        return new double[] { width, height };
    }

    static double[] margin(double left, double bottom, double right, double top) {
        double[] margin = { left, bottom, right, top };
        for (double side : margin) {
            if (!(side >= 0 && side < Double.POSITIVE_INFINITY))
                throw new IllegalArgumentException("The margin must not be negative.");
        }
        return margin;
    }

    static Object sizeObject(double[] size) {
        return Project.make("com.obbetra.geometry.units.Size", size[0], size[1]);
    }

    static Object marginObject(double[] margin) {
        return Project.make("com.obbetra.geometry.units.Margin", margin[0], margin[1], margin[2], margin[3]);
    }
}
