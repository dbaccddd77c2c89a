// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization.profiles;

/**
 * Stand-in for a com.obbetra.optimization.profiles.Print: keeps what printing needs (full
 * resolution, embedded fonts, output intents) and drops article threads.
 */
public class Print extends Profile {

    public Print() {
        super(2);
        getRemovalOptionsNative().set("RemoveArticleThreads", true);
    }
}
