// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.image2pdf.Converter.
package standin.image2pdf;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentCatalog;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDNumberTreeNode;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDMarkInfo;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureElement;
import org.apache.pdfbox.pdmodel.documentinterchange.logicalstructure.PDStructureTreeRoot;
import org.apache.pdfbox.pdmodel.documentinterchange.taggedpdf.StandardStructureTypes;
import org.apache.pdfbox.pdmodel.graphics.color.PDOutputIntent;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.xml.XmpSerializer;
import standin.Failure;
import standin.Obj;
import standin.image.Document;
import standin.image.Page;
import standin.image2pdf.profiles.Archive;
import standin.image2pdf.profiles.Profile;
import standin.pdf.OutputOptions;

/**
 * Stand-in for a com.obbetra.image2pdf.Converter: one PDF page per image page, placed by the
 * profile's mapping at the image's physical size (72 dpi where the image gives no resolution).
 * The Archive profile adds the PDF/A claim, an sRGB output intent, /Lang and, for level A, a
 * tagged Figure with alternate text per image.
 */
public class Converter extends Obj {

    public Converter() {
    }

    public standin.pdf.Document convertNative(Document image, Object imageWrapper, Object stream, Profile profile,
            Object profileWrapper, OutputOptions options, Object optionsWrapper) {
        if (image == null || profile == null)
            throw new IllegalStateException("The object has already been closed.");
        Object[] pdfa = profile instanceof Archive ? Archive.pdfa(profile.conformance()) : null;
        if (pdfa != null && options != null && options.encryption() != null)
            throw new IllegalArgumentException("A PDF/A document cannot be encrypted.");
        List<String> alternateText = pdfa != null && pdfa[1].equals("A")
                ? ((Archive) profile).getAlternateTextNative().strings() : null;
        if (alternateText != null && alternateText.size() < image.pages().size())
            throw new IllegalArgumentException("PDF/A level A needs an alternate text for each of the "
                    + image.pages().size() + " images; " + alternateText.size() + " are given.");
        ImageMapping mapping = profile.getImageOptionsNative().getMappingNative();
        try (PDDocument pdf = new PDDocument()) {
            int conformance = profile.conformance();
            pdf.setVersion(pdfa != null ? ((Integer) pdfa[0] == 1 ? 1.4f : 1.7f)
                    : conformance == 0x2000 ? 2.0f : 1 + ((conformance >> 8) & 0xf) / 10f);
            PDStructureElement tagged = alternateText == null ? null : tag(pdf);
            Map<Integer, COSArray> parents = new HashMap<>();
            for (int i = 0; i < image.pages().size(); i++) {
                Page source = image.pages().get(i);
                double[] dpi = source.dpi() == null ? new double[] { 72, 72 } : source.dpi();
                double[] placed = mapping.place(source.image().getWidth() * 72 / dpi[0], source.image().getHeight() * 72 / dpi[1]);
                PDPage page = new PDPage(new PDRectangle((float) placed[0], (float) placed[1]));
                pdf.addPage(page);
                PDImageXObject xObject = xObject(pdf, image, source, pdfa != null && (Integer) pdfa[0] == 1);
                try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
                    if (tagged != null)
                        content.beginMarkedContent(COSName.getPDFName(StandardStructureTypes.Figure), 0);
                    content.drawImage(xObject, (float) placed[2], (float) placed[3], (float) placed[4], (float) placed[5]);
                    if (tagged != null)
                        content.endMarkedContent();
                }
                if (tagged != null) {
                    PDStructureElement figure = new PDStructureElement(StandardStructureTypes.Figure, tagged);
                    figure.setPage(page);
                    figure.setAlternateDescription(alternateText.get(i));
                    figure.appendKid(0);
                    tagged.appendKid(figure);
                    page.setStructParents(i);
                    COSArray parent = new COSArray();
                    parent.add(figure);
                    parents.put(i, parent);
                }
            }
            if (tagged != null) {
                PDStructureTreeRoot root = pdf.getDocumentCatalog().getStructureTreeRoot();
                PDNumberTreeNode parentTree = new PDNumberTreeNode(COSArray.class);
                parentTree.setNumbers(parents);
                root.setParentTree(parentTree);
                root.setParentTreeNextKey(parents.size());
            }
            if (pdfa != null)
                archive(pdf, (Integer) pdfa[0], (String) pdfa[1], ((Archive) profile).language());
            return OutputOptions.write(pdf, options, stream);
        } catch (IOException e) {
            throw new Failure(Failure.PROCESSING, "The PDF could not be made: " + e.getMessage(), e);
        }
    }

    /**
     * The image of a page: a JPEG file's own data, else lossless; flattened on white where the
     * PDF may hold no transparency (PDF/A-1).
     */
    private static PDImageXObject xObject(PDDocument pdf, Document image, Page page, boolean opaque) throws IOException {
        if (image.format().equals("jpeg") && image.pages().size() == 1)
            return JPEGFactory.createFromByteArray(pdf, image.bytes());
        BufferedImage source = page.image();
        if (opaque && source.getColorModel().hasAlpha()) {
            BufferedImage flat = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = flat.createGraphics();
            graphics.drawImage(source, 0, 0, Color.WHITE, null);
            graphics.dispose();
            source = flat;
        }
        return LosslessFactory.createFromImage(pdf, source);
    }

    /** Makes the document tagged; returns its Document structure element. */
    private static PDStructureElement tag(PDDocument pdf) {
        PDDocumentCatalog catalog = pdf.getDocumentCatalog();
        PDStructureTreeRoot root = new PDStructureTreeRoot();
        catalog.setStructureTreeRoot(root);
        PDMarkInfo markInfo = new PDMarkInfo();
        markInfo.setMarked(true);
        catalog.setMarkInfo(markInfo);
        PDStructureElement document = new PDStructureElement(StandardStructureTypes.DOCUMENT, root);
        root.appendKid(document);
        return document;
    }

    /** The PDF/A claim in the XMP metadata, an sRGB output intent and the language. */
    private static void archive(PDDocument pdf, int part, String level, String language) throws IOException {
        PDDocumentCatalog catalog = pdf.getDocumentCatalog();
        XMPMetadata xmp = XMPMetadata.createXMPMetadata();
        PDFAIdentificationSchema id = xmp.createAndAddPDFAIdentificationSchema();
        id.setPart(part);
        try {
            id.setConformance(level);
        } catch (org.apache.xmpbox.type.BadFieldValueException e) {
            throw new IOException(e);
        }
        PDMetadata metadata = new PDMetadata(pdf);
        try (OutputStream out = metadata.createOutputStream()) {
            new XmpSerializer().serialize(xmp, out, true);
        } catch (javax.xml.transform.TransformerException e) {
            throw new IOException(e);
        }
        catalog.setMetadata(metadata);
        byte[] icc = ICC_Profile.getInstance(ColorSpace.CS_sRGB).getData();
        PDOutputIntent intent = new PDOutputIntent(pdf, new ByteArrayInputStream(icc));
        intent.setOutputConditionIdentifier("sRGB IEC61966-2.1");
        intent.setInfo("sRGB IEC61966-2.1");
        intent.setRegistryName("http://www.color.org");
        catalog.addOutputIntent(intent);
        if (language != null)
            catalog.setLanguage(language);
    }
}
