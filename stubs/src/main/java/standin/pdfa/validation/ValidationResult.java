// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.validation;

import standin.Obj;

/** Stand-in for a com.obbetra.pdfa.validation.ValidationResult: what was checked, and the verdict. */
public class ValidationResult extends Obj {

    public ValidationResult(int conformance, boolean conforming) {
        with("Conformance", conformance);
        with("IsConforming", conforming);
    }
}
