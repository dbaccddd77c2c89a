package com.obbetra;

import com.obbetra.sys.MemoryStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDMetadata;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.xmpbox.XMPMetadata;
import org.apache.xmpbox.schema.PDFAIdentificationSchema;
import org.apache.xmpbox.xml.XmpSerializer;

/** Makes the PDFs that the tests open, with PDFBox. */
public final class Pdfs {

    private Pdfs() {
    }

    /** A document of A4 pages, each with a line of text in a font that is not embedded. */
    public static PDDocument text(int pages) throws IOException {
        PDDocument document = new PDDocument();
        for (int i = 1; i <= pages; i++) {
            PDPage page = new PDPage(PDRectangle.A4);
            document.addPage(page);
            try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                content.beginText();
                content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 24);
                content.newLineAtOffset(72, 700);
                content.showText("Page " + i + " of the test document");
                content.endText();
            }
        }
        return document;
    }

    /** Writes XMP metadata that claims PDF/A-part with the level letter ("B", "U", "A"). */
    public static void claimPdfA(PDDocument document, int part, String level) throws Exception {
        XMPMetadata xmp = XMPMetadata.createXMPMetadata();
        PDFAIdentificationSchema id = xmp.createAndAddPDFAIdentificationSchema();
        id.setPart(part);
        id.setConformance(level);
        PDMetadata metadata = new PDMetadata(document);
        try (OutputStream out = metadata.createOutputStream()) {
            new XmpSerializer().serialize(xmp, out, true);
        }
        document.getDocumentCatalog().setMetadata(metadata);
    }

    public static byte[] bytes(PDDocument document) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        document.save(out);
        document.close();
        return out.toByteArray();
    }

    /** A stream positioned at its start, as a user passes it. */
    public static MemoryStream stream(byte[] bytes) {
        MemoryStream stream = new MemoryStream(bytes);
        stream.seek(0);
        return stream;
    }
}
