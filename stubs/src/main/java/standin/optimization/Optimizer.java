// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.zip.DeflaterOutputStream;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSObject;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import standin.Failure;
import standin.Obj;
import standin.optimization.profiles.Profile;
import standin.pdf.Document;
import standin.pdf.OutputOptions;

/**
 * Stand-in for a com.obbetra.optimization.Optimizer: applies a profile's removal, font and image
 * options to a copy of the document, compresses its streams and writes it with the output options.
 */
public class Optimizer extends Obj {

    public Optimizer() {
    }

    public Document optimizeDocumentNative(Document in, Object inDoc, Object outStream, Profile profile,
            Object profileObject, OutputOptions options, Object optionsObject) {
        if (in == null || profile == null)
            throw new IllegalStateException("The object has already been closed.");
        try (PDDocument document = in.copy()) {
            profile.getRemovalOptionsNative().apply(document);
            profile.getFontOptionsNative().apply(document);
            profile.getImageRecompressionOptionsNative().apply(document, profile.resolution());
            compressStreams(document);
            return OutputOptions.write(document, options, outStream);
        } catch (IOException e) {
            throw new Failure(Failure.PROCESSING, e.getMessage(), e);
        }
    }

    /**
     * Flate-compresses the streams that have no filter where that makes them smaller, but not XMP
     * metadata, which PDF/A wants plain.
     */
    private static void compressStreams(PDDocument document) throws IOException {
        for (COSDictionary dictionary : dictionaries(document)) {
            if (!(dictionary instanceof COSStream) || dictionary.containsKey(COSName.FILTER)
                    || COSName.METADATA.equals(dictionary.getCOSName(COSName.TYPE)))
                continue;
            COSStream stream = (COSStream) dictionary;
            byte[] data;
            try (InputStream in = stream.createRawInputStream()) {
                data = in.readAllBytes();
            }
            byte[] packed = deflate(data);
            if (packed.length < data.length) {
                try (OutputStream out = stream.createRawOutputStream()) {
                    out.write(packed);
                }
                stream.setItem(COSName.FILTER, COSName.FLATE_DECODE);
            }
        }
    }

    /** Bytes compressed as the FlateDecode filter reads them. */
    static byte[] deflate(byte[] data) throws IOException {
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(packed)) {
            out.write(data);
        }
        return packed.toByteArray();
    }

    /** Every dictionary and stream that the document's trailer reaches, each once. */
    static List<COSDictionary> dictionaries(PDDocument document) {
        Set<COSBase> seen = Collections.newSetFromMap(new IdentityHashMap<>());
        List<COSDictionary> found = new ArrayList<>();
        Deque<COSBase> todo = new ArrayDeque<>(List.of(document.getDocument().getTrailer()));
        while (!todo.isEmpty()) {
            COSBase base = todo.pop();
            if (base instanceof COSObject)
                base = ((COSObject) base).getObject();
            if (base == null || !seen.add(base))
                continue;
            Iterable<COSBase> children = List.of();
            if (base instanceof COSDictionary) {
                found.add((COSDictionary) base);
                children = ((COSDictionary) base).getValues();
            } else if (base instanceof COSArray) {
                children = (COSArray) base;
            }
            for (COSBase child : children) {
                if (child != null)
                    todo.push(child);
            }
        }
        return found;
    }
}
