// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.ShrinkToPage.
package standin.image2pdf;

/**
 * Stand-in for a com.obbetra.image2pdf.ShrinkToPage: a fixed page size and margin, the image
 * shrunk (never enlarged) into it and centred.
 */
public class ShrinkToPage extends ImageMapping {

    private double[] pageSize = A4;
    private double[] pageMargin = { 0, 0, 0, 0 };

    public ShrinkToPage() {
    }

    @Override
    public int getType() {
        return 2;
    }

    /** The page size that the image is placed on. */
    synchronized double[] page() {
        return pageSize;
    }

    @Override
    public synchronized double[] place(double width, double height) {
        return shrink(page(), pageMargin, width, height);
    }

    public synchronized Object getPageSizeNative() {
        return sizeObject(pageSize);
    }

    public synchronized boolean setPageSizeNative(double width, double height) {
        pageSize = size(width, height);
        return true;
    }

    public synchronized Object getPageMarginNative() {
        return marginObject(pageMargin);
    }

    public synchronized boolean setPageMarginNative(double left, double bottom, double right, double top) {
        pageMargin = margin(left, bottom, right, top);
        return true;
    }
}
