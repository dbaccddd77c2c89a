/*
 * Wraps a native HTTP client handle. The public constructor gets the handle from newHelper before
 * the NativeObject base stores it, so a failed native creation throws before any wrapper exists.
 * The protected constructor wraps an existing handle without checks.
 */
package com.obbetra;

import com.obbetra.internal.NativeObject;

/**
 * The handler and options for communication to remote servers, such as the remote signing
 * services.
 */
public class HttpClientHandler extends NativeObject {

    protected HttpClientHandler(long handle) {
        super(handle);
    }

    /**
     * Creates a handler with the default options.
     */
    public HttpClientHandler() {
        this(newHelper());
    }

    private static long newHelper() {
        long handle = newNative();

        // A zero handle is always an error, even with error code 0.
        if (handle == 0) {
            // Code 0 means no error was recorded, so a generic message is used instead.
            switch (getLastErrorCode()) {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
                    break;
            }
        }

        return handle;
    }

    private static native long newNative();
}
