// Part of the stand-in for the native library PdfToolsSdk (see stubs/ in the README).
package standin.optimization;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import standin.Obj;

/**
 * Stand-in for a com.obbetra.optimization.FontOptions. Merge shares one copy of font programs that
 * are embedded more than once; RemoveStandardFonts un-embeds the 14 standard fonts, which every
 * viewer has.
 */
public class FontOptions extends Obj {

    private static final List<COSName> PROGRAMS = List.of(COSName.FONT_FILE, COSName.FONT_FILE2, COSName.FONT_FILE3);
    private static final Set<COSName> SIMPLE = Set.of(COSName.TYPE1, COSName.MM_TYPE1, COSName.TRUE_TYPE);
    private static final Set<String> STANDARD = Stream.of(Standard14Fonts.FontName.values())
            .map(Standard14Fonts.FontName::getName).collect(Collectors.toSet());

    public FontOptions() {
        with("Merge", true);
        with("RemoveStandardFonts", false);
    }

    void apply(PDDocument document) throws IOException {
        boolean merge = (Boolean) get("Merge");
        boolean removeStandard = (Boolean) get("RemoveStandardFonts");
        Map<String, COSStream> programs = new HashMap<>();
        for (COSDictionary font : Optimizer.dictionaries(document)) {
            COSDictionary descriptor = font.getCOSDictionary(COSName.FONT_DESC);
            if (!COSName.FONT.equals(font.getCOSName(COSName.TYPE)) || descriptor == null)
                continue;
            String name = font.getNameAsString(COSName.BASE_FONT, "");
            String plainName = name.substring(name.indexOf('+') + 1);
            boolean standard = SIMPLE.contains(font.getCOSName(COSName.SUBTYPE)) && STANDARD.contains(plainName);
            if (removeStandard && standard) {
                PROGRAMS.forEach(descriptor::removeItem);
                font.setName(COSName.BASE_FONT, plainName);
                descriptor.setName(COSName.FONT_NAME, plainName);
            } else if (merge) {
                for (COSName key : PROGRAMS) {
                    COSStream program = descriptor.getCOSStream(key);
                    if (program != null)
                        descriptor.setItem(key, programs.computeIfAbsent(digest(key, program), any -> program));
                }
            }
        }
    }

    /** The digest of a font program's kind (its key and subtype) and its decoded bytes. */
    private static String digest(COSName key, COSStream program) throws IOException {
        try (InputStream in = program.createInputStream()) {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update((key.getName() + program.getCOSName(COSName.SUBTYPE)).getBytes());
            return Base64.getEncoder().encodeToString(sha.digest(in.readAllBytes()));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
