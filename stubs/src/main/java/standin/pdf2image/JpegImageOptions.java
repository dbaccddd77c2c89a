// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.JpegImageOptions.
package standin.pdf2image;

/** Stand-in for a com.obbetra.pdf2image.JpegImageOptions: JPEG output (type 6). */
public class JpegImageOptions extends ImageOptions {

    public JpegImageOptions() {
        super(6);
    }
}
