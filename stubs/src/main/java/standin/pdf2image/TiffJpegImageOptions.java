// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.TiffJpegImageOptions.
package standin.pdf2image;

/** Stand-in for a com.obbetra.pdf2image.TiffJpegImageOptions: TIFF with JPEG output (type 2). */
public class TiffJpegImageOptions extends ImageOptions {

    public TiffJpegImageOptions() {
        super(2);
    }
}
