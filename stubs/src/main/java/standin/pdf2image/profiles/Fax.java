// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.profiles.Fax.
package standin.pdf2image.profiles;

import standin.pdf2image.FaxImageOptions;
import standin.pdf2image.RenderPageAsFax;

/** Stand-in for a com.obbetra.pdf2image.profiles.Fax: a bitonal fax TIFF. */
public class Fax extends Profile {

    public Fax() {
        super(new FaxImageOptions(), new RenderPageAsFax());
    }

    @Override
    public int getType() {
        return 1;
    }
}
