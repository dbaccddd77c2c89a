// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.ImageSectionMapping.
package standin.pdf2image;

import standin.Obj;

/**
 * Stand-in for a com.obbetra.pdf2image.ImageSectionMapping: the pixel size and resolution of the
 * image of a page. Types 1 RenderPageAsFax, 2 RenderPageAtResolution, 3 RenderPageToMaxImageSize.
 */
public abstract class ImageSectionMapping extends Obj {

    /**
     * The image of a page of this size (points, as displayed).
     *
     * @return width and height in pixels, x and y dpi, x and y scale (pixels per point) and the x
     *         offset of the page in the image
     */
    abstract double[] layout(double width, double height, ImageOptions options);

    static void positive(double... values) {
        for (double value : values) {
            if (!(value > 0 && value < Double.POSITIVE_INFINITY))
                throw new IllegalArgumentException("The value must be positive and finite.");
        }
    }
}
