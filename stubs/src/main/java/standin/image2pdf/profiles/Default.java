// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.profiles.Default.
package standin.image2pdf.profiles;

/** Stand-in for a com.obbetra.image2pdf.profiles.Default: a plain PDF, of version 1.7 unless set. */
public class Default extends Profile {

    public Default() {
        super(0x1700);
    }

    @Override
    public int getType() {
        return 1;
    }

    /** PDF 1.0 to 1.7 and 2.0; a PDF/A conformance needs the Archive profile. */
    @Override
    boolean takes(int conformance) {
        return conformance == 0x2000 || (conformance >= 0x1000 && conformance <= 0x1700 && (conformance & 0xff) == 0);
    }
}
