// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.ValidationResult.
package standin.signaturevalidation;

import standin.Obj;
import standin.pdf.SignatureField;

/** The result for one signed field: the document's own field object and the signature's content. */
public class ValidationResult extends Obj {

    ValidationResult(SignatureField field, SignatureContent content) {
        with("SignatureField", field);
        with("SignatureContent", content);
    }
}
