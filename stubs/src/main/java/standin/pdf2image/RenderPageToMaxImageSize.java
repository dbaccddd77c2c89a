// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.RenderPageToMaxImageSize.
package standin.pdf2image;

import standin.Project;

/**
 * Stand-in for a com.obbetra.pdf2image.RenderPageToMaxImageSize: the page as large as fits in
 * width x height pixels, its aspect ratio kept.
 */
public class RenderPageToMaxImageSize extends ImageSectionMapping {

    private int[] size;

    public RenderPageToMaxImageSize(int width, int height) {
        setSizeNative(width, height);
    }

    @Override
    public int getType() {
        return 3;
    }

    public synchronized Object getSizeNative() {
        return Project.make("com.obbetra.geometry.integer.Size", size[0], size[1]);
    }

    public synchronized boolean setSizeNative(int width, int height) {
        positive(width, height);
        size = new int[] { width, height };
        return true;
    }

    @Override
    synchronized double[] layout(double width, double height, ImageOptions options) {
        double scale = Math.min(size[0] / width, size[1] / height);
        return new double[] { Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)),
                scale * 72, scale * 72, scale, scale, 0 };
    }
}
