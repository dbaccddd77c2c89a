package com.obbetra.pdfvalidator;

import com.obbetra.NativeLibrary;
import com.obbetra.sys.Stream;

///////////////////////////////////////////////////////////////
/*! \class PdfValidatorAPI 
 * 
 * PdfValidatorAPI object.
 * 
 * This class provides methods and properties to validate PDF/A-2 and PDF/UA files.
 *
 * To validate a PDF document an object of this class must be created first.
 * 
 * By default the validator validates PDF/A compliance, however, by calling the property setReportingLevel
 * the level of reporting can be set to PDF/UA validation. Note that PDF/A and PDF/UA validation is mutually
 * exclusive because the specifications contain contradictory provisions and individual approaches.
 * 
 * The validaton is really stopped on first error when setStopOnError has been set to true. 
 * However, the complete document is validated when false has been set. This allows validate the whole document first and
 * retrieve errors. In that case it's possible to retrieve errors by looping the functions getFirstError() and getNextError()
 * until 0 is returned.
 * 
 * The most document validations will need temporary files. It's necessary to define a temp path in the 
 * PdfSecurity object, that qualifies the directory for the generation of temp files. 
 * Normally temp-files are deleted after the object is destroyed. Usually temp-directory needs about 
 * three times the space of the original document. If the property setNoTempFiles hasn't been set in
 * PdfValidatorAPI then the temp-directory is hold as long as the object exists.
 * \sa PdfSecurity
 * 
 * By methods getCategories() and getCategoryText() the class gets contact to the different categories of errors.
 * 
 * Documents selected for validation must not contain any encryption or permission restriction and must not be 
 * linearized or signed. Otherwise, validation will be aborted. 
 */
/////////////////////////////////////////////////////////////// 
public class PdfValidatorAPI extends NativeLibrary
{
	 static 
	 {
		 try
		 {
			 // Calling the native initialize first lets this succeed without loading anything when
			 // the library is already loaded in the process. If it is not, the JVM throws
			 // UnsatisfiedLinkError here.
			 initialize("4.3.0.0"); 
		 }
		 catch (UnsatisfiedLinkError e)
		 {
		 	// The library is loaded by its short name, so the JVM resolves the platform file name
		 	// and searches java.library.path. If this load fails, its error escapes the static
		 	// block and the class cannot be used.
		 	System.loadLibrary("PdfValidatorAPI");
		 	// This retry is outside the try, so a second link failure propagates rather than being
		 	// swallowed. The version string must match the one above.
		 	initialize("4.3.0.0");
		 }
		 	
	 }

	/// Enter license key as string	 
	public static native boolean setLicenseKey(String value);
	
	/// Returns a bool value that shows if PDF-Tools license is valid.
	public static native boolean getLicenseIsValid();
	
	/// Constructor
	public PdfValidatorAPI()
	{
		// Native object creation runs for every instance, before any open, validate or property
		// call can act on it. The boolean result is not checked here.
		createObject();
	}
	
	/// Creates the native object.
	private native boolean createObject();
	
	/*! 
	 * Releases the native object. If, however, "NoTempFiles" property was set to false, then it's also
	 * necessary to call method destroyObject to delete temp files.
	 */ 
	public native void destroyObject();

	// Methods
	/*! 
	 * Parse PDF document and assign internal object.
	 * \param filename    name of the PDF file.
	 * \param password    password for user and/or owner password.
	 * \param type        type of password.
	 * \return true, if files was parsed correctly; otherwise, false.
	 */
	public native boolean open(String filename, String password, int type);
	/*! 
	 * Parse PDF document and assign object.
	 * \param data    	byte array that contains the PDF document.
	 * \param password    password for user and/or owner password.
	 * \param type        type of password.
	 * \return true, if parsing and assignment was successful.
	 */
	public native boolean open(byte[] data, String password, int type);
	/*! 
	 * Parse PDF document and assign object.
	 * \param data    	Stream object that contains the PDF document.
	 * \param password    password for user and/or owner password.
	 * \param type        type of password.
	 * \return true, if parsing and assignment was successful.
	 */
	public native boolean open(Stream data, String password, int type);

	/*! 
	 * Close currently opened pdf document.
	 * \return true, if file was closed correctly; otherwise, false.
	 */
	public native boolean close();

	/*! 
	 * Validate object of type PdfDocument according to PDF/A-2 and optionally PDF/UA specification.
	 * \return true, if validation was successful; otherwise, false.
	 */
	public native boolean validate();
	
	// Errors
	/*!
	 * Return the first error that occurred in function validate.
	 * \return first error.
	 */
	public native PdfError getFirstError();
	/*!
	 * Return the next error that occurred in function validate.
	 * \return next error.
	 */
	public native PdfError getNextError();
	/// Returns the error code.
	public native int getErrorCode();

	// Properties
	/*!
	 * Sets the reporting mode of error messages: true stops on first error, false continues to end on any errors.
	 * setStopOnError(true) causes the fastest validation process.
	 */
	public native void setStopOnError (boolean value);
	/*!
	 * Gets the reporting mode of error messages: true stops on first error, false continues to end on all errors.
	 */
	public native boolean getStopOnError ();
	/*!
	 * Gets or sets the reporting mode of error messages: 0 compliance with PDF/A standard, 1 compliance with PDF/UA standard
	 * Note that PDF/A and PDF/UA validation is mutually exclusive because the specifications contain contradictory provisions 
	 * and individual approaches.
	 */
	public native void setReportingLevel (int value);
	public native int getReportingLevel ();
	/*!
	 * Get categories of non-compliances after validation was performed.
	 * \return integer that contains encoded list of categories.
	 */
	public native int getCategories();
	/*!
	 * Get text that describes a category of  non-compliances .
	 * \param category integer that contains encoded list of categories.
	 */
	public native String getCategoryText(int category);
	/*!
	 * Gets a value showing the kind of compliance.
	 * -1 undefined
	 *  0 PDF/A-2a
	 *  1 PDF/A-2b
	 *  2 PDF/A-2u
	 *  3 PDF/UA
	 * -2 PDF/A-2a and PDF/UA combined
	 * -3 PDF/A-2b and PDF/UA combined
	 * -8 accepted for combinations other PDF/A-2a <- PDF/A-2b or PDF/UA and vice versa
	 * -4 rejected because of version problems,
	 * -5 rejected because of fatal problems,
	 * -6 rejected because of PDF/A-2a problems,
	 * -7 rejected because of PDF/A-2b problems
	 */
	public native int getCompliance();
	/*!
	 * Sets a flag influencing the use of temporary files.
	 * Set value true to prevent use of temporary files.
	 * Note that this could increase memory allocation.
	 * Nevertheless, no temp files can normally be used
	 * by setting a prepended security object accordingly.
	 */
	public native void setNoTempFiles(boolean value);
	/*!
	 * Gets a flag influencing the use of temporary files.
	 */
	public native boolean getNoTempFiles();

	/*
	 * Initializes the native library with the given version string.
	 */
	protected static native void initialize(String versionString);

	/**
	 * The JVM may run this late or never, and runs it at most once per object. Temporary files
	 * tied to the native object can therefore outlive the last reference until collection.
	 */
	protected void finalize() throws Throwable 
	{
		// Releases the native object when the Java wrapper is collected, so a forgotten
		// destroyObject does not leave it behind forever.
		destroyObject();
	}

	/**
	 * Set only by code outside Java in this class. No Java method here reads or writes it.
	 */
	protected long _handle;

}
