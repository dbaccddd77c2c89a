/*
 * Wraps a native validator handle and sends the validation or analysis of a Document to native
 * calls, wrapping each returned handle in a ValidationResult or AnalysisResult. Validation errors
 * reach callers through listeners: each registered listener gets its own native callback object,
 * whose native context is kept in a table so it can be unregistered later. Each native call here
 * signals failure by returning 0 or false, and the last error code then picks the exception; code
 * 0 means no error detail was recorded.
 */
package com.obbetra.pdfa.validation;

import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

public class Validator extends NativeObject {
  protected Validator(long handle) {
    super(handle);
  }

  public static Validator createDynamicObject(long handle) {
    return new Validator(handle);
  }

  public interface ErrorListener extends EventListener {
    void error(Error event);
  }

  /**
   * Event describing a single validation error.
   */
  public class Error extends EventObject {
    private static final long serialVersionUID = 522L;
    private String dataPart;
    private String message;
    private ErrorCategory category;
    private String context;
    private int pageNo;
    private int objectNo;

    /**
     * The constructor is private, so only ErrorNativeClass creates events, and it passes itself as
     * the event source rather than the Validator.
     */
    private Error(Object source, String dataPart, String message, ErrorCategory category,
        String context, int pageNo, int objectNo) {
      super(source);
      this.dataPart = dataPart;
      this.message = message;
      this.category = category;
      this.context = context;
      this.pageNo = pageNo;
      this.objectNo = objectNo;
    }

    public String getDataPart() {
      return this.dataPart;
    }

    public String getMessage() {
      return this.message;
    }

    public ErrorCategory getCategory() {
      return this.category;
    }

    public String getContext() {
      return this.context;
    }

    public int getPageNo() {
      return this.pageNo;
    }

    public int getObjectNo() {
      return this.objectNo;
    }
  }

  /**
   * Bridges one ErrorListener to native code: the instance is handed to addErrorHandlerNative, and
   * context holds the non-zero token returned there, which removeErrorListener needs to unregister
   * it.
   */
  private class ErrorNativeClass {
    private ErrorListener listener;
    private long context;

    public ErrorNativeClass(ErrorListener listener) {
      this.listener = listener;
    }

    /**
     * No Java code in this class calls errorHandler, which is why the unused warning is
     * suppressed.
     */
    @SuppressWarnings("unused")
    public void errorHandler(String dataPart, String message, ErrorCategory category,
        String context, int pageNo, int objectNo) {
      Error event = new Error(this, dataPart, message, category, context, pageNo, objectNo);
      // Any Exception thrown by the listener is caught and dropped, so it never leaves
      // errorHandler.
      try {
        listener.error(event);
      } catch (Exception x) {
      }
    }
  }

  /**
   * Maps each listener to its bridge. Keys compare with equals, so adding an equal listener twice
   * registers it only once. Hashtable rejects null keys, so passing a null listener to add or
   * remove throws NullPointerException.
   */
  private Hashtable<ErrorListener, ErrorNativeClass> errorDic =
      new Hashtable<ErrorListener, ErrorNativeClass>();

  /**
   * Registers a listener for validation errors.
   */
  public void addErrorListener(ErrorListener listener) {
    if (!errorDic.containsKey(listener)) {
      ErrorNativeClass enc = new ErrorNativeClass(listener);
      long ctx = addErrorHandlerNative(getHandle(), enc);
      // A zero context means the native registration failed.
      if (ctx == 0) {
        throwLastRuntimeException();
      }
      // The context is set and the listener stored only after the native call returns a non-zero
      // token.
      enc.context = ctx;
      errorDic.put(listener, enc);
    }
  }

  private native long addErrorHandlerNative(long handle, ErrorNativeClass listener);

  /**
   * Unregisters a listener for validation errors.
   */
  public void removeErrorListener(ErrorListener listener) {
    if (errorDic.containsKey(listener)) {
      if (!removeErrorHandlerNative(getHandle(), errorDic.get(listener).context)) {
        // Error code 5 is tolerated here; with any other code the last error is raised.
        if (getLastErrorCode() != 5) {
          throwLastRuntimeException();
        }
      }
      // Dropping the entry lets a later addErrorListener create a new native registration for the
      // same listener.
      errorDic.remove(listener);
    }
  }

  private native boolean removeErrorHandlerNative(long handle, long context);

  /**
   * Creates a new instance of the {@code Validator} class.
   *
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public Validator() {
    this(newHelper());
  }

  /**
   * Creates the native object and returns its handle.
   */
  private static long newHelper() {
    long handle = newNative();
    if (handle == 0) {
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

  /**
   * Validates a document with default options.
   *
   * @param document The document to validate.
   * @return The validation result.
   * @throws IllegalArgumentException Argument 'document' must not be null.
   * @throws LicenseException License key missing or invalid.
   * @throws ProcessingException An error occurred while processing the document.
   * @throws RuntimeException An unexpected native library error occurred.
   */
  public ValidationResult validate(Document document) throws LicenseException, ProcessingException {
    if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.",
        new NullPointerException("'document'"));
    // Passes null options to the two-argument overload, which repeats the document check above.
    return validate(document, null);
  }

  public ValidationResult validate(Document document, ValidationOptions options)
      throws LicenseException, ProcessingException {
    if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.",
        new NullPointerException("'document'"));
    // Both the native handles and the Java objects of the document and options are passed to
    // native code.
    long handle = validateNative(getHandle(), getHandle(document), document, getHandle(options), options);
    if (handle == 0) {
      // A zero handle is mapped by error code: 0 gives a generic RuntimeException, 12 gives
      // LicenseException, 21 gives ProcessingException, and any other code is raised as the last
      // runtime exception.
      switch (getLastErrorCode()) {
      case 0:
        throw new RuntimeException("An unexpected error occurred");
      case 12:
        throw new LicenseException(getLastErrorMessage());
      case 21:
        throw new ProcessingException(getLastErrorMessage());
      default:
        throwLastRuntimeException();
        break;
      }
    }
    // The non-zero handle becomes the result object, whose getters read from that handle.
    return ValidationResult.createDynamicObject(handle);
  }

  private native long validateNative(long handle, long documentHandle, Document document,
      long optionsHandle, ValidationOptions options);

  public AnalysisResult analyze(Document document) throws LicenseException {
    if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.",
        new NullPointerException("'document'"));
    return analyze(document, null);
  }

  public AnalysisResult analyze(Document document, AnalysisOptions options) throws LicenseException {
    if (document == null) throw new IllegalArgumentException("Argument 'document' must not be null.",
        new NullPointerException("'document'"));
    long handle = analyzeNative(getHandle(), getHandle(document), document, getHandle(options), options);
    if (handle == 0) {
      // Unlike validate, code 3 here becomes IllegalArgumentException, and there is no
      // ProcessingException case.
      switch (getLastErrorCode()) {
      case 0:
        throw new RuntimeException("An unexpected error occurred");
      case 3:
        throw new IllegalArgumentException(getLastErrorMessage());
      case 12:
        throw new LicenseException(getLastErrorMessage());
      default:
        throwLastRuntimeException();
        break;
      }
    }
    return AnalysisResult.createDynamicObject(handle);
  }

  private native long analyzeNative(long handle, long documentHandle, Document document,
      long optionsHandle, AnalysisOptions options);

}
