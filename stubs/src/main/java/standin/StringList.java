// Part of the stand-in for the native library PdfToolsSdk (see stubs/): serves com.obbetra.StringList.
package standin;

/**
 * Stand-in for a com.obbetra.StringList: a list of strings that the user fills, e.g. the
 * alternate texts of an image2pdf Archive profile.
 */
public class StringList extends ListObj {

    public StringList() {
    }

    /** The strings, in order. */
    public java.util.List<String> strings() {
        return items().stream().map(String.class::cast).toList();
    }
}
