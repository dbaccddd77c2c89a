package com.obbetra.signaturevalidation;

import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.SignedSignatureField;
import com.obbetra.signaturevalidation.profiles.Profile;

import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * The validator for signatures in a document.
 */
public class Validator extends NativeObject {
	protected Validator(long handle) {
		super(handle);
	}

	public static Validator createDynamicObject(long handle) {
		return new Validator(handle);
	}

	/**
	 * The ConstraintListener interface must be implemented by listeners passed to the addConstraintListener
	 * method.
	 */
	 public interface ConstraintListener extends EventListener {
		 /**
		  * Method to be filled in by the constraint handler.
		  * 
		  * @param evt The reported constraint.
		  */
		 void constraint(Constraint evt);
	 }

	 /**
	  * Wrapper to pass the event to the specific listener.
	  */
	public class Constraint extends EventObject {
		private static final long serialVersionUID = 1061L;
		
		/**
		 * Human readable message.
		 */
		private String message;
		
		/**
		 * Indication of the validation result or position of the constraint in validation process workflow.
		 */
		private Indication indication;
		
		/**
		 * Further detail to the indication.
		 */
		private SubIndication subIndication;
		
		/**
		 * The signature the constraint refers to.
		 */
		private SignedSignatureField signature;
		
		/**
		 * A description of the affected data part.
		 */
		private String dataPart;

		/**
		 * Constructor for a new constraint object.
		 * 
		 * @param source  The source of the event.
		 * @param message Human readable message.
		 * @param indication Indication of the validation result or position of the constraint in validation 
		 * 					 process workflow.
		 * @param subIndication Further detail to the indication.
		 * @param signature The signature the constraint refers to.
		 * @param dataPart A description of the affected data part.
		 */
		private Constraint(Object source, String message, Indication indication, 
				SubIndication subIndication, SignedSignatureField signature, String dataPart) {
			super(source);
			
			this.message = message;
			this.indication = indication;
			this.subIndication = subIndication;
			this.signature = signature;
			this.dataPart = dataPart;
		}

		public String getMessage() { return message; }

		public Indication getIndication() { return indication; }

		public SubIndication getSubIndication() { return subIndication; }

		public SignedSignatureField getSignature() { return signature; }

		public String getDataPart() { return dataPart; }		
	}

	 /*
	  * Maps each registered listener to its native constraint callback.
	  */
	 private Hashtable<ConstraintListener, ConstraintNativeClass> constraintDic = new Hashtable <ConstraintListener, ConstraintNativeClass>();

	 private class ConstraintNativeClass {
		 private ConstraintListener listener;
			   
		 /**
		  * The token returned by native registration, which is required to unregister this
		  * handler.
		  */
		 private long context;
		 public ConstraintNativeClass(ConstraintListener listener) {
			 this.listener = listener;
		 }
		 
		 public void constraintHandler(String message, Indication indication, SubIndication subIndication, 
				 SignedSignatureField signature, String dataPart) {
			 // The event source is this wrapper object, not the Validator.
			 Constraint e = new Constraint(this, message, indication, subIndication, signature, dataPart);
			 // Any Exception from the listener is swallowed so the native callback always returns
			 // normally. Errors are not caught.
			 try
			 {
				 listener.constraint(e);
			 }
			 catch (Exception ex) { 
				 // Exceptions thrown by listeners are not passed on to the native code.
			 };
		 }
	 }

	 /**
	  * <p>Adds a specified constraint handler to the validator.</p>
	  * 
	  * @param listener The listener to add.
	  */
	 public void addConstraintListener(ConstraintListener listener) {
			 // Registering the same listener again is a no-op, so each listener has at most one
			 // native handler.
			 if (!constraintDic.containsKey(listener)) {
				 ConstraintNativeClass cnc = new ConstraintNativeClass(listener);
				 long context = addConstraintHandlerNative(this.getHandle(), cnc);
				 // A zero context means registration failed. The map is updated only after
				 // success, so a failed add leaves no entry behind.
				 if (context == 0) {
					 throwLastRuntimeException();
				 }
				 // The context is stored before the entry becomes visible, so removal always finds
				 // a valid token.
				 cnc.context = context;
				 constraintDic.put(listener, cnc);
			 }
	 }
	 private native long addConstraintHandlerNative(long handle, ConstraintNativeClass callbackObject);

	 /**
	  * <p> Removes a constraint handler from the validator.</p>
	  * 
	  * @param listener The constraint handler to remove.
	  */
	 public void removeConstraintListener(ConstraintListener listener) {
		 // Removing a listener that was never added does nothing.
		 if (constraintDic.containsKey(listener)) {
				 long context = constraintDic.get(listener).context;
				 if (!removeConstraintHandlerNative(this.getHandle(), context)) {
					 // Any other failure code throws and keeps the map entry. With code 5 the
					 // entry is dropped as if removal succeeded.
					 if (this.getLastErrorCode() != 5) { // error code 5 is tolerated during removal
						throwLastRuntimeException();
					 }
				 }
				 constraintDic.remove(listener);
			 }
	 }
	 private native boolean removeConstraintHandlerNative(long handle, long context);
	 
	public Validator() {
		// newHelper throws on a zero handle, so a Validator is never constructed around handle 0.
		this(newHelper());
	}

	private static long newHelper() {
		long retValue = newNative();
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return retValue;
	}

	private static native long newNative();

	/**
	 * Validates signatures of the document.
	 * 
	 * @param document
	 *            Possibly signed PDF document.
	 * @param profile
	 *            Profile used for validation.
	 * @param selector
	 *            Selects signatures to validate.
	 * @throws LicenseException
	 *             License requirements not fulfilled for this operation.
	 * @throws ProcessingException
	 *             <p>
	 *             Failed to process the PDF document; for example, one of the following occurred:
	 *             </p>
	 *             <ul>
	 *             <li>The PDF is corrupt.
	 *             <li>Encryption of the document is not supported.
	 *             <li>The file is no PDF.
	 *             </ul>
	 */
	public ValidationResults validate(Document document, Profile profile, SignatureSelector selector)
			throws LicenseException, ProcessingException {
		// All arguments are checked before the native call; each null raises
		// IllegalArgumentException with a NullPointerException cause.
		if (document == null)
			throw new IllegalArgumentException("Argument 'document' must not be null.",
					new NullPointerException("'document'"));
		if (profile == null)
			throw new IllegalArgumentException("Argument 'profile' must not be null.",
					new NullPointerException("'profile'"));
		if (selector == null)
			throw new IllegalArgumentException("Argument 'selector' must not be null.",
					new NullPointerException("'selector'"));

		// Both the handles and the Java objects are passed, and the selector travels as its int
		// value.
		long retValue = validateNative(this.getHandle(), getHandle(document), document, getHandle(profile), profile,
				selector.getValue());
		if (retValue == 0) {
			switch (getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			// Codes 12 and 21 map to the declared checked exceptions. Any other nonzero code
			// becomes a runtime exception, and code 0 a generic one.
			case 12:
				throw new LicenseException(getLastErrorMessage());
			case 21:
				throw new ProcessingException(getLastErrorMessage());
			default:
				throwLastRuntimeException();
				break;
			}
		}
		return ValidationResults.createDynamicObject(retValue);
	}

	private native long validateNative(long handle, long documentHandle, Document document, long profileHandle,
			Profile profile, int selectorValue);
}
