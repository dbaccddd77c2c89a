// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin;

/**
 * Base of the stand-ins of the older APIs (Pdf2PdfAPI, PdfValidatorAPI): their object lives behind
 * the instance's {@code _handle} field, and each call leaves the instance's error code (0 on
 * success) for getErrorCode and getErrorMessage.
 */
public class OlderApi extends Obj {

    private int errorCode;
    private String errorMessage;

    /** A task of one call, which fails by throwing (a {@link Failure} carries the API's code). */
    public interface Task {
        void run() throws Exception;
    }

    /** Puts an object behind the receiver's {@code _handle}: the static createObject of a subclass. */
    public static boolean attach(OlderApi object) {
        Project.setField(Dispatcher.self(), "_handle", Dispatcher.handle(object));
        return true;
    }

    /** Releases the object behind the receiver's {@code _handle}; a second call does nothing. */
    public static void detach() {
        long handle = (Long) Project.field(Dispatcher.self(), "_handle");
        if (handle != 0) {
            Dispatcher.release(Dispatcher.object(handle));
            Project.setField(Dispatcher.self(), "_handle", 0L);
        }
    }

    /**
     * Runs one call's task: the error code becomes 0 when it succeeds, or the code of what it
     * throws (see {@link Failure#codeOf}).
     *
     * @return whether the task succeeded
     */
    protected boolean attempt(Task task) {
        try {
            task.run();
            errorCode = 0;
            errorMessage = null;
            return true;
        } catch (Exception e) {
            errorCode = Failure.codeOf(e);
            errorMessage = e.getMessage();
            return false;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
