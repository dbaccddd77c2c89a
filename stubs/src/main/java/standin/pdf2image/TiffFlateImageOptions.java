// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.TiffFlateImageOptions.
package standin.pdf2image;

/** Stand-in for a com.obbetra.pdf2image.TiffFlateImageOptions: TIFF with Flate output (type 4). */
public class TiffFlateImageOptions extends ImageOptions {

    public TiffFlateImageOptions() {
        super(4);
    }
}
