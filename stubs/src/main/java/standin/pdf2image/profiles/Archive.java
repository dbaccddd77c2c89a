// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.profiles.Archive.
package standin.pdf2image.profiles;

import standin.pdf2image.ImageOptions;
import standin.pdf2image.RenderPageAtResolution;
import standin.pdf2image.TiffLzwImageOptions;

/**
 * Stand-in for a com.obbetra.pdf2image.profiles.Archive: a TIFF at a resolution; where the project
 * code gives no default, LZW at 300 dpi.
 */
public class Archive extends Profile {

    public Archive() {
        super(new TiffLzwImageOptions(), new RenderPageAtResolution(300, 300));
    }

    @Override
    public int getType() {
        return 2;
    }

    /** Takes TIFF options only (types 1 to 4). */
    public boolean setImageOptionsNative(ImageOptions options, Object wrapper) {
        return setImageOptions(options, options != null && options.getType() <= 4);
    }
}
