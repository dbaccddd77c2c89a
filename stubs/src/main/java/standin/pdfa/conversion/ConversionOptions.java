// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.conversion;

import standin.Obj;

/** Stand-in for a com.obbetra.pdfa.conversion.ConversionOptions: the conformance to reach, or null. */
public class ConversionOptions extends Obj {

    public ConversionOptions() {
        with("Conformance", null); // none: the analysis's recommendation
    }

    public boolean setConformanceNative(int value, boolean isNull) {
        set("Conformance", isNull ? null : value);
        return true;
    }

    public Integer conformance() {
        return (Integer) get("Conformance");
    }
}
