// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.validation;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import standin.Obj;
import standin.pdf.Document;
import standin.pdfa.Conversion;
import standin.pdfa.Validation;

/**
 * Stand-in for a com.obbetra.pdfa.validation.AnalysisResult: what a document is, what it can
 * become, and whether it must be converted for that.
 */
public class AnalysisResult extends Obj {

    private final Document document;
    private final int recommended;

    /**
     * Analyzes a document for a PDF/A target. It conforms only where its claim conforms to the
     * target; strict mode then checks the claim with veraPDF, otherwise the claim is trusted.
     */
    public AnalysisResult(Document document, int target, boolean strict) {
        this.document = document;
        PDDocument pdf = document.document();
        int claimed = Document.conformance(pdf, document.bytes());
        int[] fonts = { 0 };
        boolean[] found = { false, true }; // embedded files, Unicode for every font
        Conversion.walk(pdf, (dictionary, page) -> {
            String subtype = dictionary.getNameAsString(COSName.SUBTYPE);
            if (COSName.FONT.equals(dictionary.getCOSName(COSName.TYPE)) && subtype != null && !subtype.startsWith("CIDFont")) {
                fonts[0]++;
                // a composite or Type 3 font needs a ToUnicode map for level U
                found[1] &= dictionary.containsKey(COSName.TO_UNICODE) || !subtype.matches("Type0|Type3");
            }
            found[0] |= dictionary.getCOSDictionary(COSName.EF) != null;
        });
        boolean part1 = (target & 0xFFF0) == 0x1400;
        int level = target & 0xF;
        if (level == (part1 ? 2 : 3) && !pdf.getDocumentCatalog().getCOSObject().containsKey(COSName.STRUCT_TREE_ROOT))
            level = part1 ? 1 : 2; // level A needs a structure tree
        if (level > 1 && !found[1])
            level = 1;
        recommended = target & 0xFFF0 | level;
        boolean claimHolds = Validation.flavour(claimed) != null && (claimed & 0xFFF0) == (target & 0xFFF0) && (claimed & 0xF) >= (target & 0xF);
        boolean conforming = claimHolds && (!strict || Validation.validate(document.bytes(), document.password(), Validation.flavour(target)).compliant());
        with("Conformance", claimed);
        with("RecommendedConformance", recommended);
        with("IsConforming", conforming);
        with("IsConversionRecommended", !conforming);
        with("IsSigned", document.getIsSignedNative());
        with("HasEmbeddedFiles", found[0]);
        with("FontCount", fonts[0]);
    }

    /** The document analyzed. */
    public Document document() {
        return document;
    }

    public int recommended() {
        return recommended;
    }
}
