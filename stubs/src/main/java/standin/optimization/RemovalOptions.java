// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDPageContentStream.AppendMode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationWidget;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm;
import org.apache.pdfbox.pdmodel.interactive.form.PDField;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.apache.pdfbox.util.Matrix;
import standin.Obj;

/**
 * Stand-in for a com.obbetra.optimization.RemovalOptions: the parts of a document that are removed,
 * and how signature appearances (2 flatten, 3 remove), annotations, form fields and links (1 copy,
 * 2 flatten) are treated. Rewriting a document breaks its signatures, so signed signature fields
 * never stay: their appearance is drawn into the page or dropped.
 */
public class RemovalOptions extends Obj {

    public RemovalOptions() {
        with("RemoveAlternateImages", true);
        with("RemoveArticleThreads", false);
        with("RemoveMetadata", false);
        with("RemoveOutputIntents", false);
        with("RemovePieceInfo", true);
        with("RemoveStructureTree", false);
        with("RemoveThumbnails", true);
        with("RemoveSignatureAppearances", 2);
        with("Annotations", 1);
        with("FormFields", 1);
        with("Links", 1);
    }

    private boolean remove(String part) {
        return (Boolean) get("Remove" + part);
    }

    private boolean flatten(String part) {
        return (Integer) get(part) == 2;
    }

    void apply(PDDocument document) throws IOException {
        COSDictionary catalog = document.getDocumentCatalog().getCOSObject();
        List<COSName> keys = new ArrayList<>();
        if (remove("AlternateImages"))
            keys.add(COSName.getPDFName("Alternates"));
        if (remove("Metadata")) {
            keys.add(COSName.METADATA);
            document.getDocument().getTrailer().removeItem(COSName.INFO);
        }
        if (remove("OutputIntents"))
            keys.add(COSName.OUTPUT_INTENTS);
        if (remove("PieceInfo"))
            keys.add(COSName.PIECE_INFO);
        if (remove("StructureTree")) {
            keys.addAll(List.of(COSName.STRUCT_PARENT, COSName.STRUCT_PARENTS));
            catalog.removeItem(COSName.STRUCT_TREE_ROOT);
            catalog.removeItem(COSName.MARK_INFO);
        }
        if (remove("ArticleThreads"))
            catalog.removeItem(COSName.THREADS);
        for (PDPage page : document.getPages()) {
            if (remove("ArticleThreads"))
                page.getCOSObject().removeItem(COSName.B);
            if (remove("Thumbnails"))
                page.getCOSObject().removeItem(COSName.THUMB);
        }
        for (COSDictionary dictionary : Optimizer.dictionaries(document))
            keys.forEach(dictionary::removeItem);
        signaturesAndForm(document);
        if (flatten("Annotations") || flatten("Links")) {
            for (PDPage page : document.getPages()) {
                List<PDAnnotation> kept = new ArrayList<>();
                List<PDAnnotation> flattened = new ArrayList<>();
                for (PDAnnotation annotation : page.getAnnotations()) {
                    boolean flatten = !(annotation instanceof PDAnnotationWidget)
                            && flatten(annotation instanceof PDAnnotationLink ? "Links" : "Annotations");
                    (flatten ? flattened : kept).add(annotation);
                }
                if (!flattened.isEmpty()) {
                    draw(document, page, flattened);
                    page.setAnnotations(kept);
                }
            }
        }
    }

    /** Flattens or removes signed signature fields, then flattens the other fields if asked. */
    private void signaturesAndForm(PDDocument document) throws IOException {
        PDAcroForm form = document.getDocumentCatalog().getAcroForm(null);
        if (form == null)
            return;
        List<PDField> fields = new ArrayList<>();
        List<PDField> signed = new ArrayList<>();
        for (PDField field : form.getFieldTree()) {
            fields.add(field);
            if (field instanceof PDSignatureField && ((PDSignatureField) field).getSignature() != null)
                signed.add(field);
        }
        if (!signed.isEmpty()) {
            if ((Integer) get("RemoveSignatureAppearances") == 3) {
                for (PDField field : signed)
                    field.getWidgets().forEach(widget -> widget.setAppearance(null));
            }
            form.flatten(signed, false);
            document.getDocumentCatalog().getCOSObject().removeItem(COSName.PERMS);
        }
        if (flatten("FormFields")) {
            fields.removeAll(signed);
            form.flatten(fields, form.getNeedAppearances());
            if (form.getFields().isEmpty())
                document.getDocumentCatalog().setAcroForm(null);
        }
    }

    /** Draws the visible normal appearances of annotations into the page's content. */
    private static void draw(PDDocument document, PDPage page, List<PDAnnotation> annotations) throws IOException {
        try (PDPageContentStream content = new PDPageContentStream(document, page, AppendMode.APPEND, true, true)) {
            for (PDAnnotation annotation : annotations) {
                PDAppearanceStream appearance = annotation.getNormalAppearanceStream();
                PDRectangle rectangle = annotation.getRectangle();
                if (appearance == null || appearance.getBBox() == null || rectangle == null || annotation.isHidden()
                        || annotation.isInvisible() || annotation.isNoView())
                    continue;
                // The appearance's box, transformed by its matrix, is fitted to the annotation's rectangle.
                Rectangle2D box = appearance.getBBox().transform(appearance.getMatrix()).getBounds2D();
                if (box.getWidth() <= 0 || box.getHeight() <= 0)
                    continue;
                Matrix placement = Matrix.getTranslateInstance(rectangle.getLowerLeftX(), rectangle.getLowerLeftY());
                placement.concatenate(Matrix.getScaleInstance((float) (rectangle.getWidth() / box.getWidth()),
                        (float) (rectangle.getHeight() / box.getHeight())));
                placement.concatenate(Matrix.getTranslateInstance((float) -box.getX(), (float) -box.getY()));
                content.saveGraphicsState();
                content.transform(placement);
                content.drawForm(appearance);
                content.restoreGraphicsState();
            }
        }
    }
}
