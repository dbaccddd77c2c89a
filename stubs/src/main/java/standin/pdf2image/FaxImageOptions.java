// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.FaxImageOptions.
package standin.pdf2image;

/** Stand-in for a com.obbetra.pdf2image.FaxImageOptions: Fax output (type 1). */
public class FaxImageOptions extends ImageOptions {

    public FaxImageOptions() {
        super(1);
    }
}
