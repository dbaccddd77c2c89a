// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.TiffLzwImageOptions.
package standin.pdf2image;

/** Stand-in for a com.obbetra.pdf2image.TiffLzwImageOptions: TIFF with LZW output (type 3). */
public class TiffLzwImageOptions extends ImageOptions {

    public TiffLzwImageOptions() {
        super(3);
    }
}
