// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin.pdfa.validation;

import standin.Obj;

/** Stand-in for a com.obbetra.pdfa.validation.AnalysisOptions: the target conformance and strict mode. */
public class AnalysisOptions extends Obj {

    public AnalysisOptions() {
        // the plainest defaults: the common archive target PDF/A-2b, and a claim is checked, not trusted
        with("Conformance", 0x1701);
        with("StrictMode", true);
    }

    public int conformance() {
        return (Integer) get("Conformance");
    }

    public boolean strictMode() {
        return (Boolean) get("StrictMode");
    }
}
