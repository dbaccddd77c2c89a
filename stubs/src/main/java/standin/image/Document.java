// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image.
package standin.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import standin.Dispatcher;
import standin.Failure;
import standin.ListObj;
import standin.Obj;
import standin.Project;

/**
 * Stand-in for a com.obbetra.image.Document: a raster image file (JPEG, PNG, TIFF, BMP, GIF, what
 * the JDK's ImageIO reads) decoded into its pages. Type 1 for a single-page document, 2 for a
 * multi-page one.
 */
public class Document extends Obj {

    private final byte[] bytes;
    private final String format;
    private final List<Page> pages = new ArrayList<>();
    private final boolean multiPage;
    private ListObj pageList;

    /**
     * Decodes every page of an image file, so that a truncated file fails here.
     *
     * @param multiPage whether the document is a MultiPageDocument even with one page
     * @throws Failure 15 for data that no ImageIO reader knows, 16 for data that cannot be decoded
     */
    public Document(byte[] bytes, boolean multiPage) {
        this.bytes = bytes;
        try (ImageInputStream input = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext())
                throw new Failure(Failure.UNKNOWN_FORMAT, "The data is not an image of a known format.");
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                format = reader.getFormatName().toLowerCase();
                // The JPEG reader only warns about a file that ends too early and fills in the rest.
                if (format.equals("jpeg")) {
                    reader.addIIOReadWarningListener((source, warning) -> {
                        throw new Failure(Failure.CORRUPT, "The image is corrupt: " + warning);
                    });
                }
                int count = reader.getNumImages(true);
                for (int i = 0; i < count; i++)
                    pages.add(new Page(reader.read(i), Page.resolution(reader.getImageMetadata(i))));
            } finally {
                reader.dispose();
            }
        } catch (IOException | RuntimeException e) {
            if (e instanceof Failure)
                throw (Failure) e;
            throw new Failure(Failure.CORRUPT, "The image is corrupt: " + e.getMessage(), e);
        }
        if (pages.isEmpty())
            throw new Failure(Failure.CORRUPT, "The image has no pages.");
        this.multiPage = multiPage || pages.size() > 1;
    }

    public static Document openNative(Object stream) {
        return new Document(Project.read(stream), false);
    }

    /** The bytes the document was read from. */
    public byte[] bytes() {
        return bytes;
    }

    /** The format name of the ImageIO reader, in lower case ("jpeg", "png", "tif", ...). */
    public String format() {
        return format;
    }

    public List<Page> pages() {
        return pages;
    }

    /** 1 SinglePageDocument, 2 MultiPageDocument. */
    @Override
    public int getType() {
        return multiPage ? 2 : 1;
    }

    public Page getPageNative() {
        return pages.get(0);
    }

    public synchronized ListObj getPagesNative() {
        if (pageList == null)
            pageList = new ListObj(pages, true);
        return pageList;
    }

    @Override
    public synchronized boolean close() {
        pages.forEach(Dispatcher::release);
        if (pageList != null)
            Dispatcher.release(pageList);
        return super.close();
    }
}
