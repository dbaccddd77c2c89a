// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.RenderPageAsFax.
package standin.pdf2image;

/**
 * Stand-in for a com.obbetra.pdf2image.RenderPageAsFax: the fax width of 1728 pixels at 204 dpi
 * (8.47 inches; a narrower page is centred, a wider one shrunk), 98 or 196 dpi high by the fax
 * options' vertical resolution.
 */
public class RenderPageAsFax extends ImageSectionMapping {

    @Override
    public int getType() {
        return 1;
    }

    @Override
    double[] layout(double width, double height, ImageOptions options) {
        double yDpi = options.getType() == 1 && (Integer) options.get("VerticalResolution") == 2 ? 196 : 98;
        double xScale = Math.min(204 / 72.0, 1728 / width);
        double yScale = xScale * yDpi / 204;
        return new double[] { 1728, Math.max(1, Math.round(height * yScale)), 204, yDpi, xScale, yScale, (1728 - width * xScale) / 2 };
    }
}
