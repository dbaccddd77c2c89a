package com.obbetra.internal;

import com.obbetra.ConformanceException;
import com.obbetra.CorruptException;
import com.obbetra.ExistsException;
import com.obbetra.GenericException;
import com.obbetra.HttpException;
import com.obbetra.LicenseException;
import com.obbetra.NotFoundException;
import com.obbetra.PasswordException;
import com.obbetra.PdfToolsException;
import com.obbetra.PermissionException;
import com.obbetra.ProcessingException;
import com.obbetra.RetryException;
import com.obbetra.UnknownFormatException;
import com.obbetra.UnsupportedFeatureException;

import java.io.IOException;
import java.util.EnumSet;

/**
 * Defines the basic functionality for the native wrapper library.
 */
public abstract class NativeBase {

    static {
        // This first assumes the natives are already linked. If they are not, the
        // UnsatisfiedLinkError leads to loading the PdfToolsSdk library and a second attempt. A
        // second failure propagates, and class initialization fails.
        try {
            initialize();
            // The shutdown hook is added only after initialize succeeds, so uninitialize runs at
            // JVM exit only for an initialized library.
            addShutdownHook();
        } catch (UnsatisfiedLinkError e) {
            System.loadLibrary("PdfToolsSdk");
            initialize();
            addShutdownHook();
        }
    }

    /** Use in derived classes to allow instances only from this library. */
    protected NativeBase() {
    }

    /**
     * Throws the currently registered last error if available as unchecked exception.
     * The function returns normally if there is no error registered.
     *
     * @throws UnsupportedOperationException corresponds to {@code UnsupportedOperationException}
     * @throws IllegalStateException corresponds to {@code IllegalStateException}
     * @throws IllegalArgumentException corresponds to {@code IllegalArgumentException}
     * @throws RuntimeException corresponds to other {@code PdfToolsException}s and {@code IOExceptions}, but still unchecked
     * @throws RuntimeException corresponds to the general {@code Throwable} class
     */
    protected static void throwLastRuntimeException() {
        // With allowNoError true, this returns normally when the code is 0. Callers that need a
        // throw handle code 0 themselves before calling.
        throwLastRuntimeException(true);
    }

    /**
     * Throws the currently registered last error if available as unchecked exception.
     *
     * @param allowNoError {@code true} if the function may return normally in case no error is available.
     *
     * @throws UnsupportedOperationException corresponds to {@code UnsupportedOperationException}
     * @throws IllegalStateException corresponds to {@code IllegalStateException}
     * @throws IllegalArgumentException corresponds to {@code IllegalArgumentException}
     * @throws RuntimeException corresponds to other {@code PdfToolsException}s and {@code IOExceptions}, but still unchecked
     * @throws RuntimeException corresponds to the general {@code Throwable} class
     */
    protected static void throwLastRuntimeException(boolean allowNoError) {
        // This maps error codes to exceptions. throwLastError and createError use the same
        // numbers. Checked types and IOException are wrapped in RuntimeException so callers need
        // no throws clause.
        switch (getLastErrorCode()) {
        case 0:
            if (allowNoError) {
                return;
            }
            // This is reached only when an error was required but none is registered. Execution
            // falls through to the GenericException thrown below.
            break;
        case 1:
            throw new UnsupportedOperationException(getLastErrorMessage());
        case 2:
            throw new IllegalStateException(getLastErrorMessage());
        case 3:
            throw new IllegalArgumentException(getLastErrorMessage());
        case 4:
            throw new RuntimeException(new IOException(getLastErrorMessage()));
        case 5:
            throw new RuntimeException(new NotFoundException(getLastErrorMessage()));
        case 10:
            throw new RuntimeException(new GenericException(getLastErrorMessage()));
        case 12:
            throw new RuntimeException(new LicenseException(getLastErrorMessage()));
        case 15:
            throw new RuntimeException(new UnknownFormatException(getLastErrorMessage()));
        case 16:
            throw new RuntimeException(new CorruptException(getLastErrorMessage()));
        case 17:
            throw new RuntimeException(new PasswordException(getLastErrorMessage()));
        case 18:
            throw new RuntimeException(new ConformanceException(getLastErrorMessage()));
        case 19:
            throw new RuntimeException(new UnsupportedFeatureException(getLastErrorMessage()));
        case 21:
            throw new RuntimeException(new ProcessingException(getLastErrorMessage()));
        case 22:
            throw new RuntimeException(new ExistsException(getLastErrorMessage()));
        case 23:
            throw new RuntimeException(new PermissionException(getLastErrorMessage()));
        case 24:
            throw new RuntimeException(new HttpException(getLastErrorMessage()));
        case 25:
            throw new RuntimeException(new RetryException(getLastErrorMessage()));
        // Codes not listed still throw, carrying only the message.
        default:
            throw new RuntimeException(getLastErrorMessage());
        }
        // No error registered although one was expected
        throw new RuntimeException(new GenericException(getLastErrorMessage()));
    }

    /**
     * Throws the currently registered last error if available as checked exception.
     *
     * @param allowNoError {@code true} if the function may return normally in case no error is available.
     *
     * @throws PdfToolsException base class for all PDF Tools SDK exceptions
     * @throws IOException base class for all input/output exceptions
     */
    protected static void throwLastError(boolean allowNoError) throws PdfToolsException, IOException {
        // Codes 1 to 3 stay unchecked even here, while 4 and up are thrown as checked exceptions.
        // A code not listed is thrown as a GenericException.
        switch (getLastErrorCode()) {
        case 0:
            if (allowNoError) {
                return;
            }
            throw new RuntimeException("An unexpected error occurred");
        case 1:
            throw new UnsupportedOperationException(getLastErrorMessage());
        case 2:
            throw new IllegalStateException(getLastErrorMessage());
        case 3:
            throw new IllegalArgumentException(getLastErrorMessage());
        case 4:
            throw new IOException(getLastErrorMessage());
        case 5:
            throw new NotFoundException(getLastErrorMessage());
        case 10:
            throw new GenericException(getLastErrorMessage());
        case 12:
            throw new LicenseException(getLastErrorMessage());
        case 15:
            throw new UnknownFormatException(getLastErrorMessage());
        case 16:
            throw new CorruptException(getLastErrorMessage());
        case 17:
            throw new PasswordException(getLastErrorMessage());
        case 18:
            throw new ConformanceException(getLastErrorMessage());
        case 19:
            throw new UnsupportedFeatureException(getLastErrorMessage());
        case 21:
            throw new ProcessingException(getLastErrorMessage());
        case 22:
            throw new ExistsException(getLastErrorMessage());
        case 23:
            throw new PermissionException(getLastErrorMessage());
        case 24:
            throw new HttpException(getLastErrorMessage());
        case 25:
            throw new RetryException(getLastErrorMessage());
        default:
            throw new GenericException(getLastErrorMessage());
        }
    }

    /**
     * Creates the exception matching the given error code.
     *
     * @param code code of the error.
     * @param message message of the error.
     * @param allowNoError {@code true} if the function can return {@code null} in case no error is available.
     */
    protected static Exception createError(int code, String message, boolean allowNoError) {
        // This builds the exception without throwing it. Codes not listed give a GenericException.
        switch (code) {
        case 0:
            if (allowNoError) {
                return null;
            }
            return new RuntimeException("An unexpected error occurred");
        case 1:
            return new UnsupportedOperationException(message);
        case 2:
            return new IllegalStateException(message);
        case 3:
            return new IllegalArgumentException(message);
        case 4:
            return new IOException(message);
        case 5:
            return new NotFoundException(message);
        case 10:
            return new GenericException(message);
        case 12:
            return new LicenseException(message);
        case 15:
            return new UnknownFormatException(message);
        case 16:
            return new CorruptException(message);
        case 17:
            return new PasswordException(message);
        case 18:
            return new ConformanceException(message);
        case 19:
            return new UnsupportedFeatureException(message);
        case 21:
            return new ProcessingException(message);
        case 22:
            return new ExistsException(message);
        case 23:
            return new PermissionException(message);
        case 24:
            return new HttpException(message);
        case 25:
            return new RetryException(message);
        default:
            return new GenericException(message);
        }
    }

    /**
     * Throws the currently registered last error if available as checked exception.
     *
     * @throws PdfToolsException base class for all PDF Tools SDK exceptions
     * @throws IOException base class for all input/output exceptions
     */
    protected static void throwLastError() throws PdfToolsException, IOException {
        throwLastError(true);
    }

    /**
     * Gets the flags representing the elements of an enum set.
     */
    protected static <E extends Enum<E> & Flag> int getFlags(EnumSet<E> set) {
        // This is the bitwise OR of every element's flag, and an empty set gives 0. For elements
        // with flags 1 and 4, the result is 5.
        int value = 0;
        for (E e : set) {
            value |= e.getFlag();
        }
        return value;
    }

    /**
     * Gets an enum set initialized with the enumeration matching the flags of the given value from an enumeration type.
     */
    protected static <E extends Enum<E> & Flag> EnumSet<E> getEnumSet(int value, Class<E> enumClass) {
        EnumSet<E> set = EnumSet.noneOf(enumClass);
        for (E e : enumClass.getEnumConstants()) {
            // An element is included when any of its bits is set in value, and bits that match no
            // constant are dropped. For example, value 5 with constants flagged 1, 2 and 4 gives
            // the set of the elements for 1 and 4.
            if ((e.getFlag() & value) != 0) {
                set.add(e);
            }
        }
        return set;
    }

    /**
     * Gets the native handle of the given object.
     */
    protected static long getHandle(NativeObject object) {
        // 0 is the handle passed to native code for an absent object.
        if (object == null) {
            return 0;
        }
        return object.getHandle();
    }

    /**
     * Increases reference count of the given object.
     */
    protected static void addRef(NativeObject object) {
        // Null is ignored, so optional arguments can be passed in directly.
        if (object == null) {
            return;
        }
        object.addRef();
    }

    /**
     * Gets the native handle of the current object.
     * The implementation raises an exception as there is no such handle available.
     */
    protected long getHandle() throws Exception {
        // The base class holds no native handle, so this always throws.
        throw new Exception("Not implemented.");
    }

    private static void addShutdownHook() {
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                // This releases the native library state at JVM exit. It is registered once, from
                // the static initializer.
                uninitialize();
            }
        });
    }

    /**
     * Gets the code of the last error that occurred in the current thread.
     *
     * @return error code
     */
    protected static native int getLastErrorCode();

    /**
     * Gets the message of the last error that occurred in the current thread.
     *
     * @return error message
     */
    protected static native String getLastErrorMessage();

    /**
     * Sets the code and message of the last error that occurred in the current thread.
     *
     * @param type the type of error as an integer identifier.
     * @param message a human-readable description of the error.
     */
    protected static native void setLastErrorNative(int type,
                                                    String message);

    private static native void initialize();

    private static native void uninitialize();
}
