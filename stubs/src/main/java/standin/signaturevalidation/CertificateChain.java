// Part of the stand-in for the native libraries: serves com.obbetra.signaturevalidation.CertificateChain.
package standin.signaturevalidation;

import java.util.List;
import standin.ListObj;

/** The certificate chain of a signer, signer first; complete where it ends at a self-signed root. */
public class CertificateChain extends ListObj {

    CertificateChain(List<Certificate> certificates, boolean complete) {
        super(certificates, true);
        with("IsComplete", complete);
    }
}
