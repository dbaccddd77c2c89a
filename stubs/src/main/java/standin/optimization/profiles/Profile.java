// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization.profiles;

import standin.Obj;
import standin.optimization.FontOptions;
import standin.optimization.ImageRecompressionOptions;
import standin.optimization.RemovalOptions;

/**
 * Stand-in for a com.obbetra.optimization.profiles.Profile: its type code and its three live
 * sub-objects. The defaults made here keep what an archive needs; each profile changes them to fit
 * its name.
 */
public abstract class Profile extends Obj {

    private final int type;
    private final ImageRecompressionOptions images = new ImageRecompressionOptions();
    private final FontOptions fonts = new FontOptions();
    private final RemovalOptions removal = new RemovalOptions();

    /** A profile of type 1 Web, 2 Print, 3 Archive or 4 MinimalFileSize. */
    protected Profile(int type) {
        this.type = type;
    }

    @Override
    public int getType() {
        return type;
    }

    public ImageRecompressionOptions getImageRecompressionOptionsNative() {
        return images;
    }

    public FontOptions getFontOptionsNative() {
        return fonts;
    }

    public RemovalOptions getRemovalOptionsNative() {
        return removal;
    }

    /** The resolution in DPI that images are downsampled to; null for none. */
    public Double resolution() {
        return null;
    }
}
