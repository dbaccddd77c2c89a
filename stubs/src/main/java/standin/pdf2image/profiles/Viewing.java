// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.profiles.Viewing.
package standin.pdf2image.profiles;

import standin.pdf2image.ImageOptions;
import standin.pdf2image.ImageSectionMapping;
import standin.pdf2image.PngImageOptions;
import standin.pdf2image.RenderPageAtResolution;

/**
 * Stand-in for a com.obbetra.pdf2image.profiles.Viewing: any image options, at a resolution or
 * to a maximum size; where the project code gives no default, PNG at 150 dpi.
 */
public class Viewing extends Profile {

    public Viewing() {
        super(new PngImageOptions(), new RenderPageAtResolution(150, 150));
    }

    @Override
    public int getType() {
        return 3;
    }

    public boolean setImageOptionsNative(ImageOptions options, Object wrapper) {
        return setImageOptions(options, true);
    }

    /** Takes RenderPageAtResolution and RenderPageToMaxImageSize, not the fax mapping. */
    public boolean setImageSectionMappingNative(ImageSectionMapping mapping, Object wrapper) {
        return setMapping(mapping, mapping != null && mapping.getType() != 1);
    }
}
