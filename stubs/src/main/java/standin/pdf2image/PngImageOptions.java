// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.PngImageOptions.
package standin.pdf2image;

/** Stand-in for a com.obbetra.pdf2image.PngImageOptions: PNG output (type 5). */
public class PngImageOptions extends ImageOptions {

    public PngImageOptions() {
        super(5);
    }
}
