// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.profiles.Profile.
package standin.image2pdf.profiles;

import standin.Obj;
import standin.image2pdf.ImageOptions;

/**
 * Stand-in for a com.obbetra.image2pdf.profiles.Profile: its image options (live: a setter on
 * them changes the profile) and the conformance of the PDF it makes.
 */
public abstract class Profile extends Obj {

    private final ImageOptions imageOptions = new ImageOptions();

    Profile(int conformance) {
        with("Conformance", conformance);
    }

    public ImageOptions getImageOptionsNative() {
        return imageOptions;
    }

    public int conformance() {
        return (Integer) get("Conformance");
    }

    /** Whether the profile can make a PDF of this conformance code. */
    abstract boolean takes(int conformance);

    public boolean setConformanceNative(int conformance) {
        if (!takes(conformance))
            throw new IllegalArgumentException("The profile cannot make a PDF of conformance 0x" + Integer.toHexString(conformance) + ".");
        set("Conformance", conformance);
        return true;
    }
}
