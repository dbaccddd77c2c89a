package com.obbetra.sign;

import com.obbetra.ExistsException;
import com.obbetra.HttpException;
import com.obbetra.LicenseException;
import com.obbetra.NotFoundException;
import com.obbetra.PermissionException;
import com.obbetra.RetryException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.crypto.providers.Provider;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.sys.Stream;

import java.io.IOException;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * A Signer can be used to sign a PDF document, add a signature or certification permissions to a PDF document, and to
 * add a timestamp to the signature information of a PDF document.
 */
public class Signer extends NativeObject {

	/**
	 * Wraps an existing native handle. Both createDynamicObject and the public constructor use it,
	 * the latter once newHelper has produced a handle.
	 */
	protected Signer(long handle) {
		super(handle);
	}

	/**
	 * <b>This API is used internally. Don't use it.</b>
	 * @param handle The native handle.
	 * @return A significant subclass.
	 */
	public static Signer createDynamicObject(long handle) {
		// There is no type dispatch here: every handle becomes a plain Signer, unlike the type
		// switch in TimestampConfiguration.createDynamicObject.
		return new Signer(handle);
	}

	/** A warning emitted by the signer. */
	public class Warning extends EventObject{
		/**
		 * Warning is Serializable through EventObject, and this fixed value keeps its serialized
		 * form stable while the fields stay unchanged.
		 */
		private static final long serialVersionUID = 726L;

		private String message;
		private WarningCategory category;
		private String context;

		/**
		 * Private, so warnings are only created by WarningNativeClass. The source given there is
		 * that wrapper, not the Signer or the listener.
		 */
		private Warning(Object source, String message, WarningCategory category, String context) {
			super(source);
			this.message = message;
			this.category = category;
			this.context = context;
		}
        
		public String getMessage() {
			return message;
		}

		public WarningCategory getCategory() {
			return category;
		}

		/**
		 * This is the text supplied with the warning. It is unrelated to the long registration
		 * context kept in WarningNativeClass.
		 */
		public String getContext() {
			return context;
		}
	}

	/** Event listener for warnings. */
	public interface WarningListener extends EventListener {

		/**
		 * The listener method that gets called when warning messages occur.
		 * @param warning The warning.
		 */
		public void warning(Warning warning);
	}


	/**
	 * Maps each registered listener to the wrapper that holds its native context, which
	 * removeWarningListener needs. Keys follow the listener's equals and hashCode. Hashtable
	 * rejects a null key with NullPointerException, so a null listener fails in both add and
	 * remove.
	 */
	private Hashtable<WarningListener, WarningNativeClass> warningDic = new Hashtable<WarningListener, WarningNativeClass>();

    /**
     * Bridge object handed to native registration. warningHandler has no Java caller here, so keep
     * its name and parameter list when changing this class.
     */
    private class WarningNativeClass{
    	private WarningListener listener;
    	/**
    	 * Native registration context returned by addWarningHandlerNative. It stays 0 until
    	 * registration succeeds and is the only key for unregistering.
    	 */
    	private long context;

    	public WarningNativeClass(WarningListener listener) {
    		this.listener = listener;
    	}

    	public void warningHandler(String message, WarningCategory category, String context) {
    		// Warning is an inner class, so this builds it for the enclosing Signer, with this
    		// wrapper as the event source.
    		Signer.Warning warning = new Signer.Warning(this, message, category, context);
    		// Only Exception is caught, so an Error thrown by a listener still propagates out of
    		// the handler.
    		try {
    			listener.warning(warning);
    		} 
    		catch (Exception ex) {
    			// exceptions thrown by listeners are ignored
			}
    	}
    }

	/**
	 * Register an event listener for warnings. Several (distinct) warning listeners can be added.
	 * @param listener The listener to be notified for warnings.
	 */
	public void addWarningListener(WarningListener listener) {
    	// Adding a listener that is already present is a no-op, so each listener is registered
    	// natively at most once.
    	if (!warningDic.containsKey(listener)) {
    		WarningNativeClass wnc = new WarningNativeClass(listener);
    		long context = addWarningHandlerNative(getHandle(), wnc);
    		// A zero context means registration failed. The listener is then not stored, so the
    		// map only holds listeners with a live native registration.
    		if (context == 0) {
    			throwLastRuntimeException();
    		}
    		// Set before storing, so removeWarningListener always finds the non-zero context.
    		wnc.context = context;
    		warningDic.put(listener, wnc);
    	}
    }
		
	/**
	 * Remove a registered warning listener.
	 * @param listener A listener that was previously added via {@link #addWarningListener(WarningListener)}.
	 */
	public void removeWarningListener(WarningListener listener) {
    	// A listener that was never added, or was already removed, is ignored rather than
    	// reported.
    	if (warningDic.containsKey(listener)){
    		if (!removeWarningHandlerNative(getHandle(), warningDic.get(listener).context)) {
    			// Error code 5 is the code mapped to NotFoundException in sign, so a handler the
    			// native side no longer knows counts as removed. Any other failure throws and
    			// leaves the entry in place.
    			if (getLastErrorCode() != 5) {
    				throwLastRuntimeException();
    			}
    		}
    		// Reached on success or on code 5, which keeps the map in step with the native
    		// registrations.
    		warningDic.remove(listener);
    	}
    }

	/**
	 * Create a new signer instance.
	 */
	public Signer() {
		// Allocates the native signer first, because the handle must exist before the superclass
		// constructor runs.
		this(newHelper());
	}

	/**
	 * Static because it runs inside this(...), before the instance exists.
	 */
	private static long newHelper() {
		long h = Signer.newNative();
		if (h == 0) {
			// Error code 0 means no error was recorded for the failed call, so a generic exception
			// is thrown. Any other code goes to throwLastRuntimeException.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				default:
					throwLastRuntimeException();
			}
		}
		return h;
	}

	/**
	 * Add a digital signature to a PDF document.
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF.
	 */
	public Document sign(Document document, SignatureConfiguration configuration, Stream output) throws
		IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException,
		RetryException
	{
		// These are the same null checks as in the four-argument overload, which repeats them.
		// options is not checked in either overload.
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// Passes null output options.
		return sign(document, configuration, output, null);
		}
	
	/**
	 * Add a digital signature to a PDF document.
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 * @param options
	 *				Options to determine how the output file is finalized.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF.
	 */
	public Document sign(Document document, SignatureConfiguration configuration, Stream output,
		OutputOptions options) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException,
		 PermissionException, HttpException, RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// Each argument goes to native code both as its handle and as the Java object, and options
		// goes through even when null. A zero result handle signals failure, and the last error
		// code then selects the exception.
		long h = signNative(getHandle(), getHandle(document), document, getHandle(configuration), configuration, output, getHandle(options), options);
		if (h == 0) {
			// Mapped codes: 3 argument, 4 I/O, 5 not found, 12 license, 19 unsupported, 23
			// permission, 24 HTTP, 25 retry. Any other non-zero code goes to
			// throwLastRuntimeException. Keep this table identical in certify and addTimestamp,
			// which declare the same exceptions.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					// Covers argument problems found by native code beyond the null checks above.
					throw new IllegalArgumentException(getLastErrorMessage());
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 5:
					throw new NotFoundException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 23:
					throw new PermissionException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				case 25:
					throw new RetryException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		// The result is a new Document wrapper built from the returned handle; the input document
		// object is not returned.
		return Document.createDynamicObject(h);
	}		

	/**
	 * Certify an existing PDF document.
	 *
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF document.
	 */
	public Document certify(Document document, SignatureConfiguration configuration, Stream output) throws IOException, 
		NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException,
		 RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// Both permissionOptions and outputOptions are passed as null.
		return certify(document, configuration, output, null, null);
		}

	/**
	 * Certify an existing PDF document.
	 *
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 * @param permissionOptions
	 *				Determines with which permissions the document will be certified.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF document.
	 */
	public Document certify(Document document, SignatureConfiguration configuration, Stream output, MdpPermissionOptions permissionOptions) throws IOException, 
		NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException,
		 RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// outputOptions is passed as null.
		return certify(document, configuration, output, permissionOptions, null);
	}

	/**
	 * Certify an existing PDF document.
	 *
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 * @param permissionOptions
	 *				Determines with which permissions the document will be certified.
	 * @param outputOptions
	 *				Options to determine how the output file is finalized.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF document.
	 */
	public Document certify(Document document, SignatureConfiguration configuration, Stream output, MdpPermissionOptions permissionOptions, OutputOptions outputOptions) throws IOException, 
		NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException,
		RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// permissionOptions and outputOptions are not null-checked and reach native code as given.
		long h = certifyNative(getHandle(), getHandle(document), document, getHandle(configuration), configuration, output, getHandle(permissionOptions), permissionOptions, getHandle(outputOptions), outputOptions);
		if (h == 0) {
			// Same code table as sign.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 5:
					throw new NotFoundException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 23:
					throw new PermissionException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				case 25:
					throw new RetryException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(h);
	}

	/**
	 * Add a timestamp to a signature in the document.
	 *
	 * @param document
	 *				A document.
	 * @param configuration
	 *				The timestamp configuration.
	 * @param output
	 *				The data stream to write the result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF.
	 */
	public Document addTimestamp(Document document, TimestampConfiguration configuration, Stream output) throws
		IOException, NotFoundException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException,
		RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// outputOptions is passed as null.
		return addTimestamp(document, configuration, output, null);
		}
		
	/**
	 * Add a timestamp to a signature in the document.
	 *
	 * @param document
	 *				A document.
	 * @param configuration
	 *				The timestamp configuration.
	 * @param output
	 *				The data stream to write the result to.
	 * @param outputOptions
	 *				Options to determine how the output file is finalized.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the signed PDF.
	 */
	public Document addTimestamp(Document document, TimestampConfiguration configuration, Stream output,
		OutputOptions outputOptions) throws IOException, NotFoundException, LicenseException,
		UnsupportedFeatureException, PermissionException, HttpException, RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		long h = addTimestampNative(getHandle(), getHandle(document), document, getHandle(configuration), configuration, output, getHandle(outputOptions), outputOptions);
		if (h == 0) {
			// Same code table as sign.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 5:
					throw new NotFoundException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 23:
					throw new PermissionException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				case 25:
					throw new RetryException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(h);
	}

	/**
	 * Add a signature field according to the signature field options.
	 *
	 *
	 * @param document
	 *				The input document.
	 * @param options
	 *				The signature field options.
	 * @param output
	 *				The data stream to write the result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception ExistsException
	 *				If a field with the specified name already exists.
	 *
	 * @return A document object that represents the PDF with the signature field.
	 */
	public Document addSignatureField(Document document, SignatureFieldOptions options, Stream output) throws
		IOException, LicenseException, UnsupportedFeatureException, ExistsException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(options == null) throw new IllegalArgumentException("Argument 'options' must not be null.", new NullPointerException("'options'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// outputOptions is passed as null.
		return addSignatureField(document, options, output, null);

	}

	/**
	 * Add a signature field according to the signature field options.
	 *
	 * @param document
	 *				The input document.
	 * @param options
	 *				The signature field options.
	 * @param output
	 *				The data stream to write the result to.
	 * @param outputOptions
	 *				Options to determine how the output file is finalized.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception ExistsException
	 *				If a field with the specified name already exists.
	 *
	 * @return A document object that represents the PDF with the signature field.
	 */
	public Document addSignatureField(Document document, SignatureFieldOptions options, Stream output,
		OutputOptions outputOptions) throws IOException, LicenseException, UnsupportedFeatureException, ExistsException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(options == null) throw new IllegalArgumentException("Argument 'options' must not be null.", new NullPointerException("'options'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		long h = addSignatureFieldNative(getHandle(), getHandle(document), document, getHandle(options), options, output, getHandle(outputOptions), outputOptions);
		if (h == 0) {
			// Only codes 4, 12, 19 and 22 are mapped, and 22 becomes ExistsException for a field
			// name already in use. Codes 3 and 5, mapped in sign, fall to
			// throwLastRuntimeException here.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 22:
					throw new ExistsException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(h);

	}

	/**
	 * Add a signature to the document including a signature placeholder in order to enable the signing to be performed
	 * in a separate step.
	 *
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 *
	 * @return A document object that represents the prepared PDF.
	 */
	public PreparedDocument addPreparedSignature(Document document, SignatureConfiguration configuration, Stream
		output) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException, HttpException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// options is passed as null.
		return addPreparedSignature(document, configuration, output, null);

	}

	/**
	 * Add a signature to the document including a signature placeholder in order to enable the signing to be performed
	 * in a separate step.
	 *
	 * @param document
	 *				The input document.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 * @param options
	 *				Options to determine how the output file is finalized.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception NotFoundException
	 *				If a resource such as a font was not found.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 *
	 * @return A document object that represents the prepared PDF.
	 */
	public PreparedDocument addPreparedSignature(Document document, SignatureConfiguration configuration, Stream
		output, OutputOptions options) throws IOException, NotFoundException, LicenseException, UnsupportedFeatureException,
		HttpException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		long h = addPreparedSignatureNative(getHandle(), getHandle(document), document, getHandle(configuration), configuration, output, getHandle(options), options);
		if (h == 0) {
			// Same table as sign except 23 and 25, which this method does not declare. Those codes
			// fall to the default branch.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 5:
					throw new NotFoundException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		// Wrapped as PreparedDocument, not Document. signPreparedSignature later takes it as its
		// document argument.
		return PreparedDocument.createDynamicObject(h);

	}

	/**
	 * Finalize a prepared signature that was added by calling
	 * {@link #addPreparedSignature(Document, SignatureConfiguration, Stream)}.
	 *
	 *
	 * @param document
	 *				A prepared document to be signed.
	 * @param configuration
	 *				The signature configuration.
	 * @param output
	 *				The data stream to write the result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception PermissionException
	 * 				If a permissions prohibits adding a signature.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 * @exception RetryException
	 *				If an error occurs and the signing process can be restarted.
	 *
	 * @return A document object that represents the final PDF.
	 */
	public Document signPreparedSignature(Document document, SignatureConfiguration configuration, Stream
		output) throws IOException, LicenseException, UnsupportedFeatureException, PermissionException, HttpException,
		RetryException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(configuration == null) throw new IllegalArgumentException("Argument 'configuration' must not be null.", new NullPointerException("'configuration'"));
		if(output == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// Unlike the other operations, this native call takes no output options.
		long h = signPreparedSignatureNative(getHandle(), getHandle(document), document, getHandle(configuration), configuration, output);
		if (h == 0) {
			// Code 5 is not mapped here, unlike in sign, so it falls to the default branch.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 3:
					throw new IllegalArgumentException(getLastErrorMessage());
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 23:
					throw new PermissionException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				case 25:
					throw new RetryException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(h);

	}

	/**
	 * Resume a pending operation on a document and finalize the output.
	 *
	 *
	 * @param document
	 *				The document of the pending operation.
	 * @param intermediate
	 *				The data stream to internally write an intermediate result to.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 *
	 * @return A document object that represents the final PDF.
	 */
	public Document process(Document document, Stream intermediate) throws IOException, LicenseException,
		UnsupportedFeatureException, HttpException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(intermediate == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// Both options and provider are passed as null.
		return process(document, intermediate, null, null);

	}

	/**
	 * Resume a pending operation on a document and finalize the output.
	 *
	 * @param document
	 *				The document of the pending operation.
	 * @param intermediate
	 *				The data stream to internally write an intermediate result to.
	 * @param options
	 *				Options to determine how the output file is finalized.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 *
	 * @return A document object that represents the final PDF.
	 */
	public Document process(Document document, Stream intermediate, OutputOptions options) throws
		IOException, LicenseException, UnsupportedFeatureException, HttpException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(intermediate == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// provider is passed as null.
		return process(document, intermediate, options, null);

	}

	/**
	 * Resume a pending operation on a document and finalize the output.
	 *
	 * @param document
	 *				The document of the pending operation.
	 * @param intermediate
	 *				The data stream to internally write an intermediate result to.
	 * @param options
	 *				Options to determine how the output file is finalized.
	 * @param provider
	 *				A crypto provider.
	 *
	 * @exception java.io.IOException
	 *				If an underlying I/O error occurs.
	 * @exception LicenseException
	 *				If a license check fails.
	 * @exception UnsupportedFeatureException
	 *				If an unsupported feature is encountered.
	 * @exception HttpException
	 *				If an error sending an HTTP request occurs.
	 *
	 * @return A document object that represents the final PDF.
	 */
	public Document process(Document document, Stream intermediate, OutputOptions options, Provider provider) throws
		IOException, LicenseException, UnsupportedFeatureException, HttpException
	{
		if(document == null) throw new IllegalArgumentException("Argument 'document' must not be null.", new NullPointerException("'document'"));
		if(intermediate == null) throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));

		// options and provider may be null and are passed through unchecked.
		long h = processNative(getHandle(), getHandle(document), document, intermediate, getHandle(options), options, getHandle(provider), provider);
		if (h == 0) {
			// Only codes 4, 12, 19 and 24 are mapped. Codes 3, 5, 23 and 25 go to
			// throwLastRuntimeException here.
			switch (getLastErrorCode()) {
				case 0:
					throw new RuntimeException("An unexpected error occurred");
				case 4:
					throw new java.io.IOException(getLastErrorMessage());
				case 12:
					throw new LicenseException(getLastErrorMessage());
				case 19:
					throw new UnsupportedFeatureException(getLastErrorMessage());
				case 24:
					throw new HttpException(getLastErrorMessage());
				default:
					throwLastRuntimeException();
			}
		}
		return Document.createDynamicObject(h);

	}
	/** Registers a warning handler; returns a context used to remove it, or 0 on failure. */
	private native long addWarningHandlerNative(long handle,WarningNativeClass listener);

	/** Unregisters a warning handler by the context returned on registration. */
	private native boolean removeWarningHandlerNative(long handle,long context);

	/** <b>This API is used internally. Don't use it.</b> */

	private native static long newNative();
	/** <b>This API is used internally. Don't use it.</b> */
	private native long signNative(long handle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream output, long optionsHandle, OutputOptions options);
	/** <b>This API is used internally. Don't use it.</b> */
	private native long certifyNative(long handle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream output, long permissionOptionsHandle, MdpPermissionOptions permissionOptions, long outputOptionsHandle, OutputOptions outputOptions);
	/** <b>This API is used internally. Don't use it.</b> */
	private native long addTimestampNative(long handle, long documentHandle, Document document, long configurationHandle, TimestampConfiguration configuration, Stream output, long outputOptionsHandle, OutputOptions outputOptions);
	/** <b>This API is used internally. Don't use it.</b> */
	private native long addSignatureFieldNative(long handle, long documentHandle, Document document, long optionsHandle, SignatureFieldOptions options, Stream output, long outputOptionsHandle, OutputOptions outputOptions);
	/** <b>This API is used internally. Don't use it.</b> */
	private native long addPreparedSignatureNative(long handle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream output, long optionsHandle, OutputOptions options);
	/** <b>This API is used internally. Don't use it.</b> */
	private native long signPreparedSignatureNative(long handle, long documentHandle, Document document, long configurationHandle, SignatureConfiguration configuration, Stream output);
	/** <b>This API is used internally. Don't use it.</b> */
	private native long processNative(long handle, long documentHandle, Document document, Stream intermediate, long optionsHandle, OutputOptions options, long providerHandle, Provider provider);
}
