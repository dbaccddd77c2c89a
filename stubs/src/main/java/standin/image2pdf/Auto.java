// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.Auto.
package standin.image2pdf;

/**
 * Stand-in for a com.obbetra.image2pdf.Auto: the page takes the image's physical size plus the
 * default margin, the image shrunk where that would exceed the maximum page size.
 */
public class Auto extends ImageMapping {

    private double[] maxPageSize = A4;
    private double[] defaultPageMargin = { 0, 0, 0, 0 };

    public Auto() {
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public synchronized double[] place(double width, double height) {
        double[] margin = defaultPageMargin;
        double[] placed = shrink(maxPageSize, margin, width, height);
        return new double[] { placed[4] + margin[0] + margin[2], placed[5] + margin[1] + margin[3], margin[0], margin[1],
                placed[4], placed[5] };
    }

    public synchronized Object getMaxPageSizeNative() {
        return sizeObject(maxPageSize);
    }

    public synchronized boolean setMaxPageSizeNative(double width, double height) {
        maxPageSize = size(width, height);
        return true;
    }

    public synchronized Object getDefaultPageMarginNative() {
        return marginObject(defaultPageMargin);
    }

    public synchronized boolean setDefaultPageMarginNative(double left, double bottom, double right, double top) {
        defaultPageMargin = margin(left, bottom, right, top);
        return true;
    }
}
