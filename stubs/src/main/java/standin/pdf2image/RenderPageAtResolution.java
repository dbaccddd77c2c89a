// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.RenderPageAtResolution.
package standin.pdf2image;

import standin.Project;

/** Stand-in for a com.obbetra.pdf2image.RenderPageAtResolution: the page at x and y dpi. */
public class RenderPageAtResolution extends ImageSectionMapping {

    private double[] dpi;

    public RenderPageAtResolution(double xDpi, double yDpi) {
        setResolutionNative(xDpi, yDpi);
    }

    @Override
    public int getType() {
        return 2;
    }

    public synchronized Object getResolutionNative() {
        return Project.make("com.obbetra.geometry.units.Resolution", dpi[0], dpi[1]);
    }

    public synchronized boolean setResolutionNative(double xDpi, double yDpi) {
        positive(xDpi, yDpi);
        dpi = new double[] { xDpi, yDpi };
        return true;
    }

    @Override
    synchronized double[] layout(double width, double height, ImageOptions options) {
        return new double[] { Math.max(1, Math.round(width * dpi[0] / 72)), Math.max(1, Math.round(height * dpi[1] / 72)),
                dpi[0], dpi[1], dpi[0] / 72, dpi[1] / 72, 0 };
    }
}
