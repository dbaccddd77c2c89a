package com.obbetra.crypto.providers.swisscomsigsrv;

import com.obbetra.internal.NativeObject;

import java.net.URI;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Controls Step-Up authentication with MSISDN, message and language.
 * Listeners can be registered for {@link ConsentRequired} events.
 */
public class StepUp extends NativeObject {
	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 */
	protected StepUp(long handle) {
		super(handle);
	}

	/**
	 * Create a dynamic wrapper object
	 * 
	 * @param handle The object's handle
	 * @return The created dynamic wrapper
	 */
	public static StepUp createDynamicObject(long handle) {
		return new StepUp(handle);
	}

	/**
	 * Event args for the consentRequired event
	 */
	public class ConsentRequired extends EventObject {
		private ConsentRequired(Object source, String url) {
			super(source);
			this.url = URI.create(url);
		}
		private static final long serialVersionUID = 1563L;

		/**
		 * The event's url
		 * 
		 * @return The URL passed with the event.
		 */
		public URI getUrl() {
			return url;
		}

		private URI url;
	}

	/**
	 * Listener for the consentRequired event.
	 */
	public interface ConsentRequiredListener extends EventListener {
		/**
		 * Handle the consentRequired event
		 * 
		 * @param e The consentRequired event
		 */
		void consentRequired(ConsentRequired e);
	}

	/**
	 * Maps each registered listener to its native registration, whose context is needed to
	 * unregister it. Hashtable rejects null keys, so a null listener throws NullPointerException
	 * in add and remove.
	 */
	private Hashtable<ConsentRequiredListener, ConsentRequiredNativeClass> consentRequiredDic = new Hashtable<ConsentRequiredListener, ConsentRequiredNativeClass>();

	private native long addConsentRequiredHandlerNative(long handle, ConsentRequiredNativeClass listener);

	private native boolean removeConsentRequiredHandlerNative(long handle, long nativeContext);

	/**
	 * Adapter handed to native code for one listener; context holds the value returned when it was
	 * registered.
	 */
	private class ConsentRequiredNativeClass {
		public ConsentRequiredNativeClass(ConsentRequiredListener listener) {
			this.listener = listener;
		}

		private ConsentRequiredListener listener;
		private long context;

		public void consentRequiredHandler(String url) {
			// The event source is this adapter, not the StepUp. A malformed URL makes URI.create
			// throw here, outside the try, before the listener runs.
			ConsentRequired e = new ConsentRequired(this, url);
			try {
				// Only Exception is caught; an Error from the listener still propagates.
				listener.consentRequired(e);
			} catch(Exception ex) {
				// exceptions thrown by listeners are ignored
			}
		}
	}

	/**
	 * Register an event listener for the consentRequired event
	 * 
	 * @param listener The event listener to be added
	 */
	public void addConsentRequiredListener(ConsentRequiredListener listener) {
		// Adding a listener that is already registered does nothing, so each listener has at most
		// one native registration.
		if (!consentRequiredDic.containsKey(listener)) {
			ConsentRequiredNativeClass crnc = new ConsentRequiredNativeClass(listener);
			long nativeContext = addConsentRequiredHandlerNative(getHandle(), crnc);
			if (nativeContext == 0) {
				throwLastRuntimeException();
			}
			// The context is kept so removeConsentRequiredListener can name this registration to
			// native code.
			crnc.context = nativeContext;
			consentRequiredDic.put(listener, crnc);
		}
	}

	/**
	 * Unregister an event listener for the consentRequired event
	 * 
	 * @param listener The event listener to be removed
	 */
	public void removeConsentRequiredListener(ConsentRequiredListener listener) {
		// Removing a listener that was never added does nothing.
		if (consentRequiredDic.containsKey(listener)) {
			boolean result = removeConsentRequiredHandlerNative(getHandle(), consentRequiredDic.get(listener).context);
			// Error code 5 is tolerated, and in that case the entry is still dropped from the map.
			if (!result) {
				switch(getLastErrorCode()) {
				case 5:
					break;
				default:
					throwLastRuntimeException();
				}
			}
			consentRequiredDic.remove(listener);
		}
	}

	private static native long newNative(String msisdn, String message, String language);

	/**
	 * Create StepUp object
	 * 
	 * @param msisdn Mobile phone number to be used for authentication.
	 * @param message Text message for Step-Up authentication.
	 * @param language Language of the message.
	 */
	public StepUp(String msisdn, String message, String language) {
		// Checks and native creation sit in a static helper because this(...) must come first in a
		// constructor.
		this(newHelper(msisdn, message, language));
	}

	private static long newHelper(String msisdn, String message, String language) {
		if (msisdn == null) {
			throw new IllegalArgumentException("Argument 'msisdn' must not be null.", new NullPointerException("'msisdn'"));
		}
		if (message == null) {
			throw new IllegalArgumentException("Argument 'message' must not be null.", new NullPointerException("'message'"));
		}
		if (language == null) {
			throw new IllegalArgumentException("Argument 'language' must not be null.", new NullPointerException("'language'"));
		}
		// A zero handle is always an error, even when no error code is set.
		long result = newNative(msisdn, message, language);
		if (result == 0) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private native String getMSISDNNative(long handle);

	/**
	 * Mobile phone number to be used for authentication.
	 * 
	 * @return The MSISDN
	 */
	public String getMSISDN() {
		String result = getMSISDNNative(getHandle());
		// A null from native code is treated as an error in every case, even with error code 0.
		if (result == null) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private native boolean setMSISDNNative(long handle, String value);

	/**
	 * Mobile phone number to be used for authentication.
	 * 
	 * @param value The MSISDN
	 */
	public void setMSISDN(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}
		// A false return from these string setters is a failure even when no error code is set;
		// there is no IllegalArgumentException mapping.
		if (!setMSISDNNative(getHandle(), value)) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
	}

	private native String getMessageNative(long handle);

	/**
	 * Text message for Step-Up authentication.
	 * 
	 * @return The text message
	 */
	public String getMessage() {
		String result = getMessageNative(getHandle());
		if (result == null) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private native boolean setMessageNative(long handle, String value);

	/**
	 * Text message for Step-Up authentication.
	 * 
	 * @param value The text message
	 */
	public void setMessage(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}
		if (!setMessageNative(getHandle(), value)) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
	}

	private native String getLanguageNative(long handle);

	/**
	 * Language of the message.
	 * 
	 * @return The language of the message
	 */
	public String getLanguage() {
		String result = getLanguageNative(getHandle());
		if (result == null) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
		return result;
	}

	private native boolean setLanguageNative(long handle, String value);

	/**
	 * Language of the message.
	 * 
	 * @param value The language of the message
	 */
	public void setLanguage(String value) {
		if (value == null) {
			throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
		}
		if (!setLanguageNative(getHandle(), value)) {
			switch(getLastErrorCode()) {
			case 0:
				throw new RuntimeException("An unexpected error occurred");
			default:
				throwLastRuntimeException();
			}
		}
	}

}
