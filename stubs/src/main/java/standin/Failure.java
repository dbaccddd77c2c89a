// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin;

import java.io.IOException;

/**
 * A failure of the stand-in with the error code of the project's NativeBase table, which the
 * wrappers turn into their exceptions.
 */
public class Failure extends RuntimeException {

    public static final int UNSUPPORTED = 1;
    public static final int ILLEGAL_STATE = 2;
    public static final int ILLEGAL_ARGUMENT = 3;
    public static final int IO = 4;
    public static final int NOT_FOUND = 5;
    public static final int GENERIC = 10;
    public static final int UNKNOWN_FORMAT = 15;
    public static final int CORRUPT = 16;
    public static final int PASSWORD = 17;
    public static final int CONFORMANCE = 18;
    public static final int UNSUPPORTED_FEATURE = 19;
    public static final int PROCESSING = 21;
    public static final int EXISTS = 22;
    public static final int PERMISSION = 23;
    public static final int HTTP = 24;
    public static final int RETRY = 25;

    private final int code;

    public Failure(int code, String message) {
        super(message);
        this.code = code;
    }

    public Failure(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The error code for any exception: its own code, or that of its kind. */
    public static int codeOf(Throwable exception) {
        if (exception instanceof Failure)
            return ((Failure) exception).code;
        if (exception instanceof UnsupportedOperationException)
            return UNSUPPORTED;
        if (exception instanceof IllegalStateException)
            return ILLEGAL_STATE;
        if (exception instanceof IllegalArgumentException)
            return ILLEGAL_ARGUMENT;
        if (exception instanceof IOException)
            return IO;
        return GENERIC;
    }
}
