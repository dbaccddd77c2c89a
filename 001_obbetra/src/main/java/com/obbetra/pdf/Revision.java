package com.obbetra.pdf;

import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Represents a revision of the document to which a signature has digitally signed.
 */
public class Revision extends NativeObject {

    protected Revision(long handle) {
        super(handle);
    }

    /**
     * Always a plain Revision; no type code is checked here.
     */
    public static Revision createDynamicObject(long handle) {
        return new Revision(handle);
    }

    private native boolean writeNative(long handle, Stream stream);

    /**
     * Write the revision to a stream.
     *
     * @param stream  The stream to which to write the revision.
     * @exception java.io.IOException Thrown when an I/O error occurs.
     */
    public void write(Stream stream) throws IOException {
        // Check input.
        if (stream == null) {
            // A null stream is rejected before any native call.
            throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
        }

        // Call native method.
        boolean ret = writeNative(getHandle(), stream);

        // Read result.
        if (!ret) {
            switch (getLastErrorCode()) {
                // Error code 4 becomes the checked IOException declared by write. Code 0 becomes a
                // generic RuntimeException.
                case 4:
                    throw new IOException(getLastErrorMessage());
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }
    }

    private native boolean getIsLatestNative(long handle);

    /**
     * Returns whether the signature has signed the latest revision or if there are subsequent signatures that supersede
     * it.
     *
     * @see com.obbetra.pdf.SignedSignatureField#getRevision()
     */
    public boolean getIsLatest() {
        // Call native method.
        boolean ret = getIsLatestNative(getHandle());

        // Read result.
        if (!ret) {
            // false is a valid answer; only a nonzero error code after false turns it into an
            // exception.
            switch (getLastErrorCode()) {
                case 0:
                    break;
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        // Return value.
        return ret;
    }

}
