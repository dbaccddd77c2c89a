// Part of the stand-in for the native libraries: a document with a prepared signature.
package standin.sign;

import standin.pdf.Document;

/** Stand-in for a com.obbetra.sign.PreparedDocument (type 1 of pdf.Document): a document whose latest signature is a placeholder. */
public class PreparedDocument extends Document {

    public PreparedDocument(byte[] bytes, String password) {
        super(bytes, password);
    }

    @Override
    public int getType() {
        return 1;
    }

    /** The digest of the placeholder's byte range: what the external signature signs. */
    public byte[] getHashNative(int algorithm) {
        return Cms.digest(algorithm, Signer.signedContent(bytes(), Signer.placeholder(document()).getByteRange()));
    }
}
