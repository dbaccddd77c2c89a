package com.obbetra.pdfvalidator;

import com.obbetra.NativeLibrary;
import com.obbetra.sys.Stream;

/**
 * Static methods act on the whole native library. Instance methods act on this validator's native
 * data, referenced by _handle. A run goes open, validate, then getFirstError followed by
 * getNextError, then close. A false result means details are in getErrorCode and getErrorMessage.
 */
public class PdfValidatorAPI extends NativeLibrary {

	/* native methods */

	/**
	 * Use setLicenseKey to set the license key.
	 * 
	 * @param licenseKey the license key
	 * @return true on success
	 */
	public static native boolean setLicenseKey(String licenseKey);

	/**
	 * Use getLicenseIsValid() to see if a valid license has been set
	 * 
	 * @return true if license is valid
	 */
	public static native boolean getLicenseIsValid();

	/**
	 * Get the product version
	 * 
	 * @return version string
	 */
	public static native String getProductVersion();

	public static native void terminate();

	/* instance methods */

	public PdfValidatorAPI() {
		// Native data is allocated for every instance; the boolean returned by createObject is not
		// checked here.
		createObject();
	}

	/**
	 * Allocate and deallocate the native data structures of this pdf validator.
	 */
	private native boolean createObject();
	public native void destroyObject();

	/**
	 * Load given pdf file for validation
	 * 
	 * @param fileName full path to pdf file
	 * @param password the password for the file
	 * @param flags    open flags
	 * @return true if given pdf file could be loaded; otherwise use
	 *         getErrorCode() and getErrorMessage()
	 */
	public native boolean open(String fileName, String password, int flags);

	/**
	 * Load given pdf for validation; byte array version
	 * 
	 * @param data     pdf file as byte array
	 * @param password the password for the file
	 * @param flags    open flags
	 * @return true if given pdf file could be loaded; otherwise use
	 *         getErrorCode() and getErrorMessage()
	 */
	public native boolean open(byte[] data, String password, int flags);

	/**
	 * Load given pdf for validation; Stream version
	 * 
	 * @param stream   pdf file as stream
	 * @param password the password for the file
	 * @param flags    open flags
	 * @return true if given pdf file could be loaded; otherwise use
	 *         getErrorCode() and getErrorMessage()
	 */
	public native boolean open(Stream stream, String password, int flags);

	/**
	 * Close current pdf file
	 * 
	 * @return true if okay; otherwise use getErrorCode() and getErrorMessage()
	 */
	public native boolean close();

	/**
	 * Validate current pdf file; the report can be read with getFirstError() and
	 * getNextError()
	 * 
	 * @return true if okay; otherwise use getErrorCode() and getErrorMessage()
	 */
	public native boolean validate();

	/**
	 * Get first report entry
	 * 
	 * @return first entry
	 */
	public native PdfError getFirstError();

	/**
	 * Get next report entry
	 * 
	 * @return next entry
	 */
	public native PdfError getNextError();

	/**
	 * Return an error code
	 * 
	 * @return error code
	 */
	public native int getErrorCode();

	/**
	 * Return an error message
	 * 
	 * @return error message
	 */
	public native String getErrorMessage();

	/**
	 * Stop validation on first error
	 * 
	 * @param stopOnError true to stop; false to continue
	 */
	public native void setStopOnError(boolean stopOnError);

	/**
	 * Stop validation on first error
	 * 
	 * @return true to stop; false to continue
	 */
	public native boolean getStopOnError();

	/**
	 * Select the level of details for the report
	 * 
	 * @param level reporting level
	 */
	public native void setReportingLevel(int level);

	/**
	 * Get current level of details for the report
	 * 
	 * @return reporting level
	 */
	public native int getReportingLevel();

	/**
	 * get compliance categories
	 * @return bitmask for categories @see PdfError
	 */
	public native int getCategories();

	/**
	 * get compliance categories description
	 * @param category mask for category @see PdfError
	 * @return descriptions
	 */
	public native String getCategoryText(int category);

	/**
	 * get compliance
	 * @return compliance value
	 */
	public native int getCompliance();

	/**
	 * Select whether temporary files may be used
	 * 
	 * @param noTempFiles true to keep data in memory only
	 */
	public native void setNoTempFiles(boolean noTempFiles);

	/**
	 * Get whether temporary files may be used
	 * 
	 * @return true to keep data in memory only
	 */
	public native boolean getNoTempFiles();

	/**
	 * Use a specific validation profile
	 * 
	 * @param profilePath path to profile
	 */
	public native boolean setProfile(String profilePath);

	/**
	 * Use a specific validation profile
	 * 
	 * @param profileData profile as byte array
	 */
	public native boolean setProfile(byte[] profileData);

	/**
	 * Use a specific validation profile
	 * 
	 * @param profileStream profile as stream
	 */
	public native boolean setProfile(Stream profileStream);


	/* JNI overhead */

	protected static native void initialize(String version);

	static {
		// initialize the native library; load it explicitly if it is not linked yet
		try {
			// Works only when the native library is already linked. Otherwise the native call
			// throws UnsatisfiedLinkError, and the library is loaded by name from
			// java.library.path and initialized again with the same string.
			initialize("4.10.0.0");
		} catch (UnsatisfiedLinkError e) {
			// If this load or the retry fails, the error escapes the static initializer, so the
			// class cannot be initialized and any later use of it fails.
			System.loadLibrary("PdfValidatorAPI");
			initialize("4.10.0.0");
		}
	}

	/**
	 * native handle for this instance
	 */
	protected long _handle;

	/**
	 * Runs only when the garbage collector finalizes this object, so the native data is released
	 * at an unpredictable time, or not at all before exit.
	 */
	protected void finalize() throws Throwable { 
		destroyObject(); 
	}
}
