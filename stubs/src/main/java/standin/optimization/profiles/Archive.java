// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization.profiles;

/**
 * Stand-in for a com.obbetra.optimization.profiles.Archive: keeps metadata, output intents, the
 * structure tree and embedded fonts (the defaults of {@link Profile}).
 */
public class Archive extends Profile {

    public Archive() {
        super(3);
    }
}
