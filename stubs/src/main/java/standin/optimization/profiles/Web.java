// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization.profiles;

/**
 * Stand-in for a com.obbetra.optimization.profiles.Web: images downsampled to 150 DPI and
 * re-encoded balanced, standard fonts and output intents removed.
 */
public class Web extends Profile {

    public Web() {
        this(1, 150.0, 0.8);
        getRemovalOptionsNative().set("RemoveOutputIntents", true);
    }

    /** Sets the defaults that Web and MinimalFileSize share. */
    Web(int type, double resolution, double quality) {
        super(type);
        with("ResolutionDPI", resolution);
        getImageRecompressionOptionsNative().set("AlgorithmSelection", 2);
        getImageRecompressionOptionsNative().set("CompressionQuality", quality);
        getFontOptionsNative().set("RemoveStandardFonts", true);
    }

    @Override
    public Double resolution() {
        return (Double) get("ResolutionDPI");
    }

    /** Null means that images are not downsampled. */
    public boolean setResolutionDPINative(Double resolution) {
        if (resolution != null && !(resolution > 0))
            throw new IllegalArgumentException("The resolution must be positive.");
        set("ResolutionDPI", resolution);
        return true;
    }
}
