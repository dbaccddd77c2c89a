// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.ShrinkToPortrait.
package standin.image2pdf;

/**
 * Stand-in for a com.obbetra.image2pdf.ShrinkToPortrait: as ShrinkToPage, on the portrait form of
 * the page size.
 */
public class ShrinkToPortrait extends ShrinkToPage {

    public ShrinkToPortrait() {
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    synchronized double[] page() {
        double[] page = super.page();
        return page[0] > page[1] ? new double[] { page[1], page[0] } : page;
    }
}
