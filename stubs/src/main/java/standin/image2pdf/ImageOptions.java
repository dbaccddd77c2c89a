// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.ImageOptions.
package standin.image2pdf;

import standin.Obj;

/** Stand-in for a com.obbetra.image2pdf.ImageOptions: the mapping of a profile, Auto where none is set. */
public class ImageOptions extends Obj {

    private ImageMapping mapping = new Auto();

    public synchronized ImageMapping getMappingNative() {
        return mapping;
    }

    public synchronized boolean setMappingNative(ImageMapping mapping, Object wrapper) {
        if (mapping == null)
            throw new IllegalStateException("The mapping has already been closed.");
        this.mapping = mapping;
        return true;
    }
}
