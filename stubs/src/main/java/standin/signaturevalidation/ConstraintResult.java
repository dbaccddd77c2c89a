// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.ConstraintResult.
package standin.signaturevalidation;

import standin.Obj;

/** The result of one constraint: message, indication (1 VALID, 2 INVALID, 3 INDETERMINATE) and sub-indication (0 none). */
public class ConstraintResult extends Obj {

    ConstraintResult(int indication, int subIndication, String message) {
        with("Message", message);
        with("Indication", indication);
        with("SubIndication", subIndication);
    }

    int indication() {
        return (Integer) get("Indication");
    }

    int subIndication() {
        return (Integer) get("SubIndication");
    }

    String message() {
        return (String) get("Message");
    }
}
