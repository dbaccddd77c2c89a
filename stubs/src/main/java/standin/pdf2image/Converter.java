// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.pdf2image.Converter.
package standin.pdf2image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.rendering.PDFRenderer;
import standin.Failure;
import standin.Obj;
import standin.Project;
import standin.pdf.Document;
import standin.pdf2image.profiles.Profile;

/**
 * Stand-in for a com.obbetra.pdf2image.Converter: renders pages with PDFBox's renderer into one
 * image file of the profile's image options, writes it to the caller's stream and returns it as an
 * image document of its own bytes.
 */
public class Converter extends Obj {

    public Converter() {
    }

    /** Every page; always a MultiPageDocument. PNG and JPEG hold one page: a longer document is refused. */
    public standin.image.Document convertDocumentNative(Document document, Object documentWrapper, Object stream,
            Profile profile, Object profileWrapper) {
        if (document == null || profile == null)
            throw new IllegalStateException("The object has already been closed.");
        int pages = document.document().getNumberOfPages();
        if (pages > 1 && !profile.getImageOptionsNative().multiPage())
            throw new IllegalArgumentException("A PNG or JPEG file holds one page; the document has " + pages + ".");
        return convert(document, stream, profile, 0, pages, true);
    }

    /** One page, by its index from 0. */
    public standin.image.Document convertPageNative(Document document, Object documentWrapper, Object stream,
            Profile profile, Object profileWrapper, int pageIndex) {
        if (document == null || profile == null)
            throw new IllegalStateException("The object has already been closed.");
        if (pageIndex < 0 || pageIndex >= document.document().getNumberOfPages())
            throw new IllegalArgumentException("Page index " + pageIndex + " is out of range.");
        return convert(document, stream, profile, pageIndex, pageIndex + 1, false);
    }

    private static standin.image.Document convert(Document document, Object stream, Profile profile, int first, int end,
            boolean multiPage) {
        ImageOptions options = profile.getImageOptionsNative();
        ImageSectionMapping mapping = profile.getImageSectionMappingNative();
        PDDocument pdf = document.document();
        PDFRenderer renderer = new PDFRenderer(pdf);
        if ((Integer) profile.getContentOptionsNative().get("Annotations") == 1)
            renderer.setAnnotationsFilter(annotation -> !(annotation instanceof PDAnnotationPopup));
        List<BufferedImage> images = new ArrayList<>();
        List<double[]> dpi = new ArrayList<>();
        byte[] bytes;
        try {
            for (int i = first; i < end; i++) {
                PDPage page = pdf.getPage(i);
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                double[] layout = mapping.layout(turned ? box.getHeight() : box.getWidth(),
                        turned ? box.getWidth() : box.getHeight(), options);
                BufferedImage image = new BufferedImage((int) layout[0], (int) layout[1], options.renderType());
                Graphics2D graphics = image.createGraphics();
                graphics.setBackground(options.transparent() ? new Color(0, 0, 0, 0) : Color.WHITE);
                graphics.clearRect(0, 0, image.getWidth(), image.getHeight());
                graphics.translate(layout[6], 0);
                renderer.renderPageToGraphics(i, graphics, (float) layout[4], (float) layout[5]);
                graphics.dispose();
                images.add(options.finish(image));
                dpi.add(new double[] { layout[2], layout[3] });
            }
            bytes = options.write(images, dpi);
        } catch (IOException e) {
            throw new Failure(Failure.PROCESSING, "The page could not be rendered: " + e.getMessage(), e);
        }
        Project.write(stream, bytes);
        return new standin.image.Document(bytes, multiPage);
    }
}
