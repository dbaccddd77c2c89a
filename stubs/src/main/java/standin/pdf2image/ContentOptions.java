// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.ContentOptions.
package standin.pdf2image;

import standin.Obj;

/**
 * Stand-in for a com.obbetra.pdf2image.ContentOptions: Annotations 1 draws the annotations, 2
 * also their popups; 1 where the project code gives no default.
 */
public class ContentOptions extends Obj {

    public ContentOptions() {
        with("Annotations", 1);
    }
}
