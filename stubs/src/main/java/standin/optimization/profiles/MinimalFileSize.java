// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization.profiles;

import standin.optimization.RemovalOptions;

/**
 * Stand-in for a com.obbetra.optimization.profiles.MinimalFileSize: images downsampled to 100 DPI
 * and re-encoded balanced at a lower quality, and everything removable removed.
 */
public class MinimalFileSize extends Web {

    public MinimalFileSize() {
        super(4, 100.0, 0.7);
        RemovalOptions removal = getRemovalOptionsNative();
        for (String part : new String[] { "ArticleThreads", "Metadata", "OutputIntents", "StructureTree" })
            removal.set("Remove" + part, true);
        removal.set("RemoveSignatureAppearances", 3);
    }
}
