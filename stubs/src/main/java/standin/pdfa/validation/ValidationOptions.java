// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.validation;

import standin.Obj;

/** Stand-in for a com.obbetra.pdfa.validation.ValidationOptions: the conformance to check, or null. */
public class ValidationOptions extends Obj {

    public ValidationOptions() {
        with("Conformance", null); // none: the document's claimed conformance
    }

    public boolean setConformanceNative(int value, boolean isNull) {
        set("Conformance", isNull ? null : value);
        return true;
    }

    public Integer conformance() {
        return (Integer) get("Conformance");
    }
}
