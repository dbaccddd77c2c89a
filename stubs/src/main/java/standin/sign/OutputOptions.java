// Part of the stand-in for the native libraries: the signer's output options.
package standin.sign;

/**
 * Stand-in for a com.obbetra.sign.OutputOptions (type 1): the output options of every writer, and
 * which existing signatures are removed (1 none, 2 signed, 3 all) and for which of them
 * validation information is added to the DSS (1 none, 2 latest, 3 all). Both default to none.
 */
public class OutputOptions extends standin.pdf.OutputOptions {

    public OutputOptions() {
        with("RemoveSignatures", 1);
        with("AddValidationInformation", 1);
    }

    @Override
    public int getType() {
        return 1;
    }

    public int removeSignatures() {
        return (Integer) get("RemoveSignatures");
    }

    public int addValidationInformation() {
        return (Integer) get("AddValidationInformation");
    }
}
