package com.obbetra.internal;

import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Implements a stream interface used to pass the native data from JNI to Java.
 */
public class NativeStream implements Stream {

    /** Handle of the native stream. */
    private long handle;

    /** Handle for read. */
    private long readHandle;

    /** Handle for getLength. */
    private long getLengthHandle;

    /** Handle for seek. */
    private long seekHandle;

    /** Handle for tell. */
    private long tellHandle;

    /** Handle for write. */
    private long writeHandle;

    /** Handle for release. */
    private long releaseHandle;

    /**
     * Returns the total length of the stream.
     *
     * @return stream length
     * @throws IOException
     */
    @Override
    public long getLength() throws IOException {
        // A handle of 0 marks a stream that is closed or was never bound, and every operation
        // checks this first.
        if (handle == 0) throw new IllegalStateException();
        final long length = getLengthNative(handle, getLengthHandle);
        // -1 is the native failure sentinel. The details are held in this thread's last error.
        if (length == -1) {
            throwLastError();
        }
        return length;
    }

    /**
     * Sets the current position to the given offset.
     *
     * @param offset new position of the stream
     * @return true if successful
     * @throws IOException
     */
    @Override
    public boolean seek(long offset) throws IOException {
        if (handle == 0) throw new IllegalStateException();
        if (!seekNative(handle, seekHandle, offset)) {
            throwLastError();
        }
        // Failures throw above, so a normal return is always true.
        return true;
    }

    /**
     * Returns the current position.
     *
     * @return position of the stream
     * @throws IOException
     */
    @Override
    public long tell() throws IOException {
        if (handle == 0) throw new IllegalStateException();
        final long position = tellNative(handle, tellHandle);
        if (position == -1) {
            throwLastError();
        }
        return position;
    }

    /**
     * Attempts to read up to length bytes from the stream into the byte array, starting at the given offset within the buffer.
     *
     * @return total number of bytes read into the buffer
     * @throws IOException
     */
    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (handle == 0) throw new IllegalStateException();
        // -1 is treated as a failure and throws. It is not returned as an end-of-stream marker.
        final int bytesRead = readNative(handle, readHandle, buffer, offset, length);
        if (bytesRead == -1) {
            throwLastError();
        }
        return bytesRead;
    }

    /**
     * Writes length bytes from buffer to the stream, starting at offset.
     *
     * @throws IOException
     */
    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        if (handle == 0) throw new IllegalStateException();
        final long written = writeNative(handle, writeHandle, buffer, offset, length);
        if (written == -1) {
            throwLastError();
        }
    }

    /**
     * Implements the copy stream function.
     */
    public void copy(Stream src) throws IOException {
        if (handle == 0) throw new IllegalStateException();
        // This copies in 8192-byte chunks until src.read returns no bytes (0 or -1 at the end).
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = src.read(buffer, 0, buffer.length)) > 0) {
            write(buffer, 0, read);
        }
    }

    /**
     * Closes and releases the stream.
     *
     * @throws IOException
     */
    @Override
    public void close() throws IOException {
        if (handle == 0) throw new IllegalStateException();
        try {
            closeNative(handle, releaseHandle);
        } finally {
            // The handle is cleared in finally, so the stream counts as closed even when
            // closeNative throws. A second close then throws IllegalStateException.
            handle = 0;
        }
    }

    /**
     * Finalizes the stream.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            // This is called with the current handle, which is 0 once close has run.
            finalize(handle);
        } finally {
            super.finalize();
        }
    }

    /**
     * Throws the currently registered last error as unchecked exception.
     *
     * @throws IOException in case of an I/O error.
     */
    private void throwLastError() throws IOException {
        // Codes 1 to 3 map straight to unchecked exceptions. All others go through
        // throwLastRuntimeException with allowNoError false, so even code 0 throws. This method
        // therefore never returns normally.
        switch (NativeBase.getLastErrorCode()) {
        case 1:
            throw new UnsupportedOperationException(NativeBase.getLastErrorMessage());
        case 2:
            throw new IllegalStateException(NativeBase.getLastErrorMessage());
        case 3:
            throw new IllegalArgumentException(NativeBase.getLastErrorMessage());
        default:
             NativeBase.throwLastRuntimeException(false);
        }
    }

    private static native int readNative(long handle, long readHandle, byte[] buffer, int offset, int length);

    private static native long getLengthNative(long handle, long getLengthHandle);

    private static native boolean seekNative(long handle, long seekHandle, long offset);

    private static native long tellNative(long handle, long tellHandle);

    private static native long writeNative(long handle, long writeHandle, byte[] buffer, int offset, int length);

    private static native void closeNative(long handle, long releaseHandle);

    private static native void finalize(long handle);
}
