// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.profiles.Archive.
package standin.image2pdf.profiles;

import standin.StringList;

/**
 * Stand-in for a com.obbetra.image2pdf.profiles.Archive: a PDF/A document, PDF/A-2b unless set,
 * with its language and, for level A, the alternate text of each image (one per page, in order).
 */
public class Archive extends Profile {

    private StringList alternateText = new StringList();

    public Archive() {
        super(0x1701);
        with("Language", null);
    }

    @Override
    public int getType() {
        return 2;
    }

    /** The PDF/A part (1 to 3) of a conformance code and its level letter, null for none. */
    public static Object[] pdfa(int conformance) {
        for (int part = 1; part <= 3; part++) {
            for (String level : new String[] { "B", "U", "A" }) {
                if (standin.pdf.Document.pdfaConformance(part, level) == conformance)
                    return new Object[] { part, level };
            }
        }
        return null;
    }

    @Override
    boolean takes(int conformance) {
        return pdfa(conformance) != null;
    }

    public synchronized StringList getAlternateTextNative() {
        return alternateText;
    }

    public synchronized boolean setAlternateTextNative(StringList alternateText, Object wrapper) {
        if (alternateText == null)
            throw new IllegalStateException("The list has already been closed.");
        this.alternateText = alternateText;
        return true;
    }

    public String language() {
        return (String) get("Language");
    }
}
