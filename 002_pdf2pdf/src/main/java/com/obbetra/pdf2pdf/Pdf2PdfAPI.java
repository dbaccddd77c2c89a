package com.obbetra.pdf2pdf;

import com.obbetra.NativeLibrary;

import java.util.Date;

/**
 * This is the Pdf2PdfAPI Java interface
 */
public class Pdf2PdfAPI extends NativeLibrary
{
  /** Compliance modes of setCompliance. */
  public static final int PDF2PDF_CHECK_UNKNOWN = 0;
  public static final int PDF2PDF_CHECK_PDFX = 1;
  public static final int PDF2PDF_CHECK_PDFA_1 = 2;
  public static final int PDF2PDF_CHECK_PDFA2_U = 3;
  public static final int PDF2PDF_CHECK_OFF = 4;

  /** Certificate store locations of setStoreLocation. */
  public static final int SESSION_LOCATION_SPECIFICSTORE = 0;
  public static final int SESSION_LOCATION_MACHINESTORE = 1;

  /** The full text OCR mode of setOCRMode, the default. */
  public static final int PDF2PDF_FULL_TEXTBACK_SEARCHABLE = 0;

  /**
   * Runs once, on the first active use of the class (a static call such as setLicenseKey, or the
   * first constructor call), and always before any native method on an instance. Both calls below
   * pass the same version string to initialize, so if it changes, change both literals together.
   */
  static
  {
    // Only UnsatisfiedLinkError is caught here. That is the error thrown when initialize has no
    // native implementation bound yet. Any other throwable from the first initialize call escapes
    // the static initializer and is not retried.
    try
    {
      // load the native library only if initializing without it fails
      initialize("4.4.0.0");
    }
    catch (UnsatisfiedLinkError e)
    {
      // System.loadLibrary turns the bare name into the platform file name (for example
      // libPdf2PdfAPI.so or Pdf2PdfAPI.dll) and searches java.library.path. If that lookup fails,
      // it throws a new UnsatisfiedLinkError that is not caught here.
      System.loadLibrary("Pdf2PdfAPI");
      // The retry must come after loadLibrary, because only then can the native initialize be
      // bound. An error thrown here, or by loadLibrary, leaves the static initializer. Since
      // UnsatisfiedLinkError is an Error, the JVM rethrows it as is rather than wrapping it. The
      // class is then marked as failed, so later uses get NoClassDefFoundError instead of a second
      // load attempt.
      initialize("4.4.0.0");
    }
  }

  /**
   * Set license key for all Pdf2PdfAPI objects
   *
   * @return boolean - false, in case the license key is invalid
   */
  public native static boolean setLicenseKey(
    String sKey /* key to unlock the Pdf2PdfAPI product */
    );

  /**
   * Returns the validity of the licensekey. This key is valid in case
   * license verification succeeded.
   *
   * @return True, if licensekey is valid and all native functions can be used.
   */
  public native static boolean getLicenseIsValid();

  /**
   * Frees the resources associated with the library. Call it before the application terminates.
   *
   * After this call the library cannot be used anymore.
   */
  public native static void terminate();

  /**
   * Each instance owns one native object, created here and released by destroyObject. Options set
   * through the instance methods apply to this instance's object.
   */
  public Pdf2PdfAPI()
  {
    // The boolean result of createObject is not read here, so a failed creation does not stop
    // construction. getErrorCode is the method documented to report the outcome of the most recent
    // operation.
    createObject();
    // These assignments run after createObject, so anything createObject might have stored in _pdf
    // or _log is reset to null. Until something later assigns them, getPDF and getLog return null.
    // Within this class, the constructor is the only place that assigns them.
    _pdf = null;
    // Same as _pdf. _log starts as null, and getLog returns null until it is assigned.
    _log = null;
  }

  /**
   * Creates a new Pdf2PdfAPI object.
   *
   * @return boolean - false, in case the creation failed
   */
  private native boolean createObject();

  /**
   * Frees associated native resources
   */
  public native void destroyObject();

  /**
   * Returns error code of the most recent Pdf2PdfAPI operation. If this code is 0 the
   * operation was successful. Returned values greater than 0 indicate</br>
   * 1 = MASTERVIEW (unlicensed product)</br>
   * 2 = COLORVIEW (unlicensed product or use of Spot colors when only the PageAccess option is
   * included in the license file)</br>
   * 3 = undocumented restriction (file corruption?)</br>
   * 5 = a PDF file version of 1.4 or higher is required to process this file</br>
   * 7 = conversion is not allowed due to missing or incorrect password</br>
   * 19 = invalid input file format</br>
   * 20 = invalid license file</br>
   * 23 = mode not enabled for this product</br>
   * 24 = non-existing or invalid input file</br>
   * 32 = license expired</br>
   * 46 = incompatibe protection mode</br>
   * 55 = license not for this application or library</br>
   * 56 = unlicensed user count</br>
   * 57 = unlicensed processor count</br>
   * 59 = unlicensed product version</br>
   *
   * @return globally defined error code (error.h)
   */

  public native int getErrorCode();

  /**
   * Check if the option subset fonts is set to true
   * @return If true, fonts will be subset embedded
   */
  public native boolean getSubsetFonts();

  /**
   * Set subset fonts, the default value is false.
   *
   * If true is set, fonts will be subset embedded.
   *
   * @param bValue If false, fonts will be full embedded.
   */
  public native void setSubsetFonts(boolean bValue);

  /**
   * Check if the option to embed T0 and T2 Type 1 fonts as CFF is set to true
   * @return If true, fonts will be converted and embedded as CFF
   */
  public native boolean getEmbedT1asCFF();

  /**
   * Set embed T0 and T2 Type 1 fonts as CFF, the default value is false.
   *
   * If this option is set all embedded Type 1 fonts are converted to CFF and embedded as CFF.
   * Type 2 fonts are always embedded as CFF.
   *
   * @param bValue If false, Type 1 fonts are converted to TrueType.
   * Type 2 fonts are always directly embedded as CFF.
   */
  public native void setEmbedT1asCFF(boolean bValue);

  /**
   * Check if the option remove signatures is set to true
   * @return If true, signatures will be removed from the document
   */
  public native boolean getRemoveSignatures();

  /**
   * Set remove signatures, the default value is false.
   *
   * If true is set, signatures will be removed from the document which makes it possible to
   * fix damaged signatures.
   *
   * @param bValue If false, signatures will be kept.
   */
  public native void setRemoveSignatures(boolean bValue);

  /**
   * Sets the output intent profile for color conversion into the given destination color space.
   *
   * @param sProfile Specifies the supported OutputIntents supported by PDFlib.
   *
   * @return boolean - false, in case the output intent profile is unknown</br>
   */
  public native boolean setOutputIntentProfile(
    String sProfile /* Specifies the supported OutputIntents supported by PDFlib. */
    );

  /**
   * @return the previously set output intent profile.
   *
   */
  public native String getOutputIntentProfile();

  /**
   * Set the ICC profile for device dependent color spaces which will be converted to the output
   * intent defined by #setOutputIntentProfile.
   *
   * Currently the following profiles are supported:</br>
   * CMYK: cmyk</br>
   * Grayscale: grayscale</br>
   * RGB: srgb</br>
   *
   * If not set the standard ICC profiles will be used.</br>
   *
   * @param sProfile Specifies the supported device dependent ICC profiles supported by PDFlib.
   *
   * @return boolean - false, in case the color space profile is unknown</br>
   */
  public native boolean setColorSpaceProfile(
    String sProfile /* Specifies the supported ICC profiles supported by PDFlib. */
    );

  /**
   * @return The previously set color space profile.
   *
   */
  public native String getColorSpaceProfile();

  /**
   * Reads the JPEG image quality documented on setImageQuality below. The range is 0 (worst) to
   * 100 (best), and the default is 75. It only affects JPEG-encoded images.
   */
  public native int getImageQuality();
  /**
   * Set the image quality for the images. The image quality is a value between 0 (worst
   * quality) and 100 (best quality). The default is 75.
   *
   * Only JPEG- encoded image- and background images are affected.
   *
   * @param iImageQuality Image quality value between 0 and 100.
   */
  public native void setImageQuality(int iImageQuality);

  /**
   * If this option is enabled the convert process stops after the analyzing. The resulting log
   * file will contain analyzing information only.
   */
  public native void setAnalyzeOnly(boolean bAnalyzeOnly);
  /**
   * Reads the option written by setAnalyzeOnly. When true, conversion stops after analysis and the
   * log file holds only analysis information.
   */
  public native boolean getAnalyzeOnly();

  /**
   * If this option is enabled the input is also converted, if there were no problems detected
   * in the analyze process.
   */
  public native void setConvertAlways(boolean bConvertAlways);
  /**
   * Reads the option written by setPostAnalyze. This pair has no documented default in this file.
   */
  public native boolean getPostAnalyze();
  /**
   * Writes the option read by getPostAnalyze.
   */
  public native void setPostAnalyze(boolean bAnalyze);
  /**
   * Reads the option written by setConvertAlways above. When true, the input is converted even if
   * analysis found no problems.
   */
  public native boolean getConvertAlways();

  /**
   * Include detailed problem/error/warning information into the analysis report.
   *
   * The default is false.
   *
   * @param bValue In case this option is set to true detailed information is contained.
   */
  public native void setReportDetails(boolean bValue);

  /**
   * @return true, if analysis result details are included in the log file.
   */
  public native boolean getReportDetails();

  /**
   * In case this option is set the summary is contained in the log file, otherwise only the
   * final result is stated.
   *
   * The default is true.
   *
   * @param bValue In case this option is set to true a summary is reported.
   */
  public native void setReportSummary(boolean bValue);

  /**
   * @return true, if analysis summary information is included in the log file.
   */
  public native boolean getReportSummary();

  /**
   * Used to set the desired compliance standard
   *
   * In case compliance is set, PdfA, PdfX settings are ignored.
   *
   * @param iMode One of PDF2PDF_CHECK_UNKNOWN, PDF2PDF_CHECK_PDFX, PDF2PDF_CHECK_PDFA_1, PDF2PDF_CHECK_PDFA2_U, or PDF2PDF_CHECK_OFF.
   */
  public native void setCompliance(
    int iMode /* Enable pdf checks: PDF2PDF_CHECK_UNKNOWN, PDF2PDF_CHECK_PDFX, PDF2PDF_CHECK_PDFA_1 or PDF2PDF_CHECK_PDFA2_U for pdf/a2. */
    );

  /**
   * @return the compliance mode that was set.
   */
  public native int getCompliance();

  /**
   * Returns an error mask indicating the error during document conversion. The error mask is set when compliance is enabled.
   * The returned mask is a bitwise or of the following values.</br>
   * 1 = CONVERSION_NOTHINGDONE (no action performed so far)</br>
   * 2 = CONVERSION_NEEDSREDISTILL (file needs to be redistilled)</br>
   * 4 = CONVERSION_NOFONTS (no embeddable font file found)</br>
   * 8 = CONVERSION_NOEMBEDFONTS (only nonembeddable fonts found, like Base14 fonts, or not all glyphs are available)</br>
   * 16 = CONVERSION_NOICCPROFILE (ICC profile missing)</br>
   * 32 = CONVERSION_UNKNOWNDEST (the output intent dest profile is unknown, due to licensing restrictions)</br>
   * 64 = CONVERSION_COLORSPACEVIOLATION (document contains colorspace violations, reprocessing is required)</br>
   * 128 = CONVERSION_PSEUDOEMBEDDED_FONT (embedded font type unsuitable for PDF/X and PDF/A conversiion)</br>
   * 256 = CONVERSION_FONTSUBSET (subset embedded fonts are not permitted)</br>
   * 512 = CONVERSION_CONVERSIONMISMATCH (document contains combination of colorspaces which is not allowed in PDF/X-1 or PDF/X-3)</br>
   * 1024 = CONVERSION_NOTDEFGLYPHMISSING (only font(s) with missing .notdef glyph found, not suitable for PDF/X and PDF/A compliance)</br>
   * 2048 = CONVERSION_NOTPDFA (no PDF/A content detected in the document)</br>
   * 4096 = CONVERSION_HASEXTERNALSTREAM (document includes external stream reference(s), not allowed in PDF/A-1 compliance)</br>
   * 8192 = CONVERSION_HASJPX (document includes JPX streams, not allowed in PDF/A-1 compliance)</br>
   * 16384 = CONVERSION_HASTRANSPARENCY (document includes transparency, not allowed in PDF/A-1 compliance)</br>
   * 32768 = CONVERSION_HASLAYER (document includes layer, not allowed in PDF/A-1 compliance)</br>
   * 65536 = CONVERSION_HASEMBEDFILE (document includes embedded file(s), not allowed in PDF/A-1 and PDF/A-2 compliance)</br>
   * 131072 = CONVERSION_NOZUGFERD (document lacks ZUGFeRD metadata, but expects to have ZUGFeRD instead)</br>
   *
   * @return documents error mask after invoking conversion process.
   */
  public native int  getConversionErrors();

  /**
   * Used to set which errors have an effect on the error state during the convertion process. Each error is represented by a bit in a mask.
   *
   * The default mask value is 0x00.</br>
   * This corresponds to disabling the error mask.</br>
   * In such case every error will set the error state.
   *
   * @param iMask Error states returned from getConversionErrors.
   */
  public native void setConversionErrorMask(int iMask);

  /**
   * @return the currently set conversion error mask.
   */
  public native int getConversionErrorMask();

  /**
   * Flatten signatures.
   *
   * @return flatten signatures
   */
  public native boolean getFlattenSignatures();
  /**
   * Sets whether signature and certification fields should be flattened or not. Default is false.
   *
   * @param bValue true to flatten signature and certification fields
   */
  public native void setFlattenSignatures(boolean bValue);

  /**
   * Begin a session used to access certificates.
   *
   * @param sRead The session parameter.
   *
   * @return true if the session was started successfully.
   */
  public native boolean beginSession(String sRead);

  /**
   * Ends a session and disconnects from the token.
   *
   * A session must have been started using beginSession.
   *
   * @return true if the session was ended successfully.
   */
  public native boolean endSession();

  /**
   * Sets a named session property to a string value.
   *
   * @param sPropName The property name is one of<br>
   * "windows-usedefaultstore"<br>
   * "windows-selectstoreui"<br>
   *
   * @return false if there was an error.
   */
  public native boolean setSessionPropertyString(String sPropName, String sPropValue);

  /**
   * Sets a named session property to a blob value.
   *
   * @param sPropName The property name.
   *
   * @return false if there was an error.
   */
  public native boolean setSessionPropertyBytes(String sPropName, byte[] pbBytes);

  /**
   * Test the current cryptographic session.
   *
   * Simply returns true if the session is authenticated to the token.
   *
   * @return true if the session is authenticated
   */
  public native boolean testSession();

  /**
   * Set the certificate name.
   *
   * @param sName The certificate name.
   */
  public native void setCertificateName(String sName);
  /**
   * Get the previously set certificate name.
   *
   * @return The certificate name
   */
  public native String getCertificateName();


  /**
   * Get the signature issuer.
   *
   * @return The signature issuer.
   */
  public native String getIssuer();
  /**
   * Set a custom signature issuer.
   *
   * @param sIssuer The signature issuer.
   */
  public native void   setIssuer(String sIssuer);

  /**
   * Get the signature subject serial number.
   *
   * @return The signature serial number.
   */
  public native String getSignatureSerialNumber();
  /**
   * Set the signature subject serial number.
   *
   * @param sSerialNumber The signature serial number.
   */
  public native void   setSignatureSerialNumber(String sSerialNumber);

  /**
   * @return true if revocation information will be embedded in the signature.
   */
  public native boolean getEmbedRevocationInfo();

  /**
   * Sets whether revocation information is embedded in the signature.
   *
   * @param bValue  true if revocation information will be embedded.
  */
  public native void setEmbedRevocationInfo(boolean bValue);

  /**
   * Get the pkcs11 provider library name.
   *
   * @return The provider library name.
   */
  public native String getProvider();

  /**
   * Set the provider library name.
   *
   * @param sProvider The provider library name.
   */
  public native void   setProvider(String sProvider);

  /**
   * Get the certificate store name.
   *
   * @return The certificate store name.
   */
  public native String getStore();

  /**
   * Set the certificate store name.
   *
   * @param sStore The certificate store name.
   */
  public native void   setStore(String sStore);

  /**
   * Get the certificate store location.
   *
   * @return The certificate store location
   */
  public native int getStoreLocation();

  /**
   * Set the certificate store location
   *
   * @param iStoreLocation can either be SESSION_LOCATION_SPECIFICSTORE or SESSION_LOCATION_MACHINESTORE
   */
  public native void setStoreLocation(int iStoreLocation);

  /**
   * Get the time stamp authority URL
   *
   * @return The time stamp authority URL
   */
  public native String getTimeStampURL();

  /**
   * Set the time stamp authority URL
   *
   * @param sTimeStampURL The time stamp authority URL
   */
  public native void   setTimeStampURL(String sTimeStampURL);

  /**
   * Get the time stamp credentials
   *
   * @return The time stamp credentials
   */
  public native String getTimeStampCredentials();

  /**
   * Set the time stamp credentials
   *
   * @param sTimeStampCredentials The time stamp credentials
   */
  public native void   setTimeStampCredentials(String sTimeStampCredentials);

  /**
   * Get the proxy URL
   *
   * @return The proxy URL
   */
  public native String getProxyURL();

  /**
   * Set the proxy URL
   *
   * @param sProxyURL The proxy URL
   */
  public native void   setProxyURL(String sProxyURL);

  /**
   * Get the proxy credentials
   *
   * @return The proxy credentials
   */
  public native String getProxyCredentials();

  /**
   * Set the proxy credentials
   *
   * @param sProxyCredentials The proxy credentials
   */
  public native void   setProxyCredentials(String sProxyCredentials);

  /**
   * Set the signature reason
   *
   * @param sReason The signature reason
   */
  public native void setSignatureReason(String sReason);

  /**
   * Get the signature reason
   *
   * @return The signature reason
   */
  public native String getSignatureReason();

  /**
   * Set the signer contact info
   *
   * @param sInfo The signer contact info
   */
  public native void setSignerContactInfo(String sInfo);

  /**
   * Set the signature location
   *
   * @param sLocation The signature location info
   */
  public native void setSignatureLocation(String sLocation);

  /**
   * Get the signature location
   *
   * @return The signature location
   */
  public native String getSignatureLocation();

  /**
   * Get the signer contact info
   *
   * @return The signer contact info
   */
  public native String getSignerContactInfo();

  /**
   * Where visible signatures will be placed for each page.
   * The size of the signature is determined by the image.
   *
   * @param iPageNo    The page no, where the signature visualization will be placed. The default is -1, which represents all pages of the document
   */
  public native void setSignaturePageNo(int iPageNo);

  /**
   * @return The page no, where the signature visualization will be placed
   */
  public native int getSignaturePageNo();

  /**
   * Sets the position of the signature rectangle the height and width
   * of the signature rectangle is calculated from the signature image
   *
   * @param x0 left position of the signature rectangle
   * @param y0 top position of the signature rectangle
   * @param x1 right position of the signature rectangle(not used)
   * @param y1 bottom position of the signature rectangle(not used)
   */
  public native void setSignatureRectangle(float x0, float y0, float x1, float y1);

  /**
   * Get the fingerprint to select cetificate
   *
   * @return byte array with fingerprint
   */
  public native byte[] getSignerFingerprint();
  /**
   * Set the fingerprint of the signing certificate to select certificate
   *
   * @param bytes byte array with fingerprint
   */
  public native void setSignerFingerprint(byte[] bytes);


  /**
   * Get the fingerprint to select certificate as fingerprint string
   *
   * @return fingerprint as hex string
   */
  public native String getSignerFingerprintStr();
  /**
   * Set the fingerprint of the signing certificate to select certificate passing the fingerprint as string
   *
   * @param fp fingerprint as hex string
   */
  public native void setSignerFingerprintStr(String fp);

  /**
   * Use an image with the passed file name as a visualization in the signature field.
   *
   * @param sImageFileName Specifies the name of the signature image. The image must be of the format JPEG.
   */
  public native void setSignatureImageFileName(String sImageFileName);

  /**
   * Get the signature image file name
   *
   * @return the signature image file name
   */
  public native String getSignatureImageFileName();

  /**
   * @return true if caching is disabled
   */
  public native boolean getNoCache();

  /**
   * Disable caching
   *
   * Set this value to true if you need to run concurrent processes in the same folder and this fails
   *
   * @param bNoCache If set to true then caching will be disabled.
   */
  public native void setNoCache(boolean bNoCache);

  /**
   * Execute a conversion process.
   *
   * @param sInputFile      The file name of the document that needs to be Converted.
   * @param sOutputFile     The file name of the converted document.
   * @param sLogFile        File to receive protocol data, if NULL a protocol name is generated automatically.
   * @param sPassword       The password of the input document.
   *
   * @return Returns true if successful, false if an error occured.
   */
  public native boolean convert(String sInputFile, String sOutputFile, String sLogFile,
    String sPassword);

  /**
   *  Convert a buffer containing a PDF file into memory buffers holding the conversion result.
   */
  public native byte[][] convertMem(byte[] pdf, String sLog);

  /**
   *  Convert a buffer containing a PDF file into memory buffers holding the conversion result.
   */
  public native boolean convertMem2(byte[] pdf, String sLog);

  /**
   * Returns the field's array itself, not a copy. A caller that modifies the returned array
   * changes what later callers see. The result is null until _pdf is assigned after construction.
   */
  public byte[] getPDF() { return _pdf; }
  /**
   * Like getPDF, this returns the shared _log array, or null while _log is unassigned.
   */
  public byte[] getLog() { return _log; }


  /**
   * Sets metadata to a PDF file.
   *
   * PDF2PDF stores the metadata of the PDF file in XML format in the internal protocol file (.pif).
   * Pdf2PdfAPI can write back the metadata in XML format into a final PDF file.
   *
   * The XML structure that is used to write back metadata to a PDF file must conform to the following
   * structure:
   * <br/>
   * <pre>
   * <PDF2PDF>
   *  <METADATA-XMP>
   *  ...
   *  </METADATA-XMP>
   *  <INFO>
   *  ...
   *  </INFO>
   * </PDF2PDF>
   * </pre>
   *
   * To obtain the correct XMP metadata structure load a PDF2PDF generated protocol file in an XML reader
   * and make a copy of the top level XML node <code>"XMP_METADATA"</code>. In this structure modify values or
   * add elements to the direct child node <code>"rdf:Description"</code> that is located next to the XML node
   * <code>"rdf:RDF"</code>.</br>
   * Existing text values can be modified, but the following rules must be considered:</br>
   * - The structure can only be modified by modifying existing XML elements or adding new ones.
   * - Existing elements cannot be removed as this may result in an invalid document.
   * - In nodes, you cannot apply changes like modifying values of <code>"rdf:li"</code> types, as such action may
   *   result in an unwanted structure or disqualify the document from a special format or norm such as PDF/X or
   *   PDF/A.
   *
   * @param sXML XML string containing XMP metadata structure.
   *
   * @return false if an error occurred.
   */
  public native boolean setMetadata(String sXML);

  /**
   * Adds an entry and its value to the Info dict
   */
  public native void setInfoEntry(String sKey, String sValue);

  /**
   * Gets the value of an entry from the Info dict
   */
  public native String getInfoEntry(String sKey);

  /**
   * Specifies the windows font directory that is used to find Windows Type 1 fonts specified in the font dictionary for a page.
   *
   * Pdf2PdfAPI's search algorithms to find embeddable fonts for a PDF only tries to find matching Windows Type 1 fonts if the PDF page contains
   * a font dictionary.
   */
  public native static boolean addFontDirectory(String dir);

  /**
   * Sets the full name for the OCR engine library respectively the passed plugin name to the engine to enable OCR. If you omit the full library name an OCR will not be triggered.
   *
   * \sa convertMem()
   *
   * @param sEngine Full name of the OCR engine library respectively the plugin name, for example pdf2text-cmd.exe
   * @return false in case this is not a valid OCR engine, otherwise true
   */
  public native boolean setOCREngine(String sEngine);

  /**
   * Set the OCR languages.
   *
   * @param sValue A list of space delimited abbrevations of the languages, for example deu - German, eng - English, spa - Spanish
   * @return false, if the OCR languages could not be set, otherwise true
   */
  public native boolean setOCRLanguages(String sValue);

  /**
   * Set the OCR parameters.
   *
   * @param sValue Enables you to add further optional parameters into a convert command line, which only take effect in combination with an OCR engine.
   * @return false, if the OCR parameters could not be set, otherwise true
   */
  public native boolean setOCRParams(String sValue);

  /**
   * Get the number of OCR plugins.
   *
   * @return The number of OCR plugins, this number can be used as an index argument for @ref getOCRPluginName.
   */
  public native int getOCRPluginCount();

  /**
   * Get the name with the specified index.
   *
   * @param index The index for the plugin name to be queried.
   * @return The OCR plugin name.
   */
  public native String getOCRPluginName(int index);

  /**
   * Reembeds the original image with its text behind.
   *
   * If you set this parameter to false, you will get the image and the OCR result spread over
   * placed (objectified) images. You get an additional headline per McO in case of MRC files (Mixed Raster Content).
   *
   * If you set this parameter to true no more mask images will be generated, you get placed (objectified) image(s)
   * plus the outlined OCR result text. Additionally, this option reembeds the images into an MRC file generated from OCR.
   *
   * The idea is that you overlie the images with the OCR result like outlines.
   * As result you can overlie searchable images.
   *
   * Finally you will have an optically as high grade as the original and indexable content.
   *
   * @param value true or false(default).
   */
  public native void setOCRReembedImages(boolean value);

  /**
   * This option enables or disables (default) the deskewing of all or selected images for OCR processing only.
   * Images in the PDF are not be modified.
   *
   * PDF files converted from PS keep this information, for all other original formats it could be selected.
   *
   * @param value true or false(default).
   */
  public native void setOCRDeskewImage(boolean value);

  /**
   * Specifies if barcodes should be recognized in the process of OCR.
   *
   * If the setting for this option is on, the result file (whether searchable PDF or text) shows the value for the barcodes
   * discovered in the source file.
   * This option is disabled by default.
   *
   * @param value true or false(default).
   */
  public native void setOCREmbedBarcodes(boolean value);

  /**
   * Specifies whether pages are rotated for OCR.
   *
   * @param value true to rotate pages.
   */
  public native void setOCRRotatePage(boolean value);

  /**
   * This option sets the resolution for the OCRed document in dots per inch.
   *
   * Default is 200. Higher resolution improves OCR recognition quality but leads to bigger files and higher computation time.
   *
   * @param value Set up OCR resolution
   */
  public native void setOCRResolutionDPI(float value);

  /**
   * This option determines the threshold for binarization of the image prior to OCR-recognition.
   *
   * The range is from 0.0 to 100.0. The default is 50.0.
   *
   * @param value Determines the binarization threshold
   */
  public native void setOCRThresholdDPI(float value);

  /**
   * Enables or disables a bitonal (one bit per pixel instead of 8) internal representation of the image source for internal optimization purposes.
   * This also allows the OCR engine to process high resolution, bi-level images (bilevel grayscale, bilevel 24-bit RGB, and bilevel palette).
   *
   * PixelSizeBits and ColorSpace reflect the original format of the image, but bitonal internal representation saves memory.
   * Only Tesseract supports this parameter.
   *
   * @param bValue Default is false
   */
  public native void setOCRBitonalRecognition(boolean bValue);

  /**
   * Switches system between full text OCR mode and invisible text only rendering mode. By default the mode is full text OCR mode.
   *
   * @param iMode Default is PDF2PDF_FULL_TEXTBACK_SEARCHABLE.
   */
  public native void setOCRMode(int iMode);

  /**
   * Get whether pages are rotated for OCR.
   * @return true if pages are rotated.
   */
  public native boolean getOCRRotatePage();

  /**
   * Get both options information for OCR.
   * @return Whether search or text-only to be rendered.
   */
  public native int getOCRMode();

  /**
   * Get the current OCR resolution in dots per inch.
   * @return The OCR resolution.
   */
  public native float getOCRResolutionDPI();

  /**
   * Get the current binarization threshold.
   * @return The range is from 0.0 to 100.0. The default is 50.0
   */
  public native float getOCRThresholdDPI();

  /**
   * Get the current bitonal recognition setting.
   * @return The default is false.
   */
  public native boolean getOCRBitonalRecognition();

  /**
   * Get the reembedding option.
   *
   * If you set this option, Pdf2PdfAPI generates no mask images, you get plain images and the outlines of the
   * OCRed text spread on the resulting PDF page.
   *
   * @return True, if OCR reembeds the image after conversion, otherwise False.
   */
  public native boolean getOCRReembedImages();

  /**
   * Get the current deskewing setting.
   * @return The default is false.
   */
  public native boolean getOCRDeskewImage();

  /**
   * Get the current barcode setting.
   * @return The default is false.
   */
  public native boolean getOCREmbedBarcodes();

  /**
   * Exports text. This function can extract text from a PDF.
   * Multi-coloumn text can be read according to the document's tagging information.
   * Text can be extracted as UTF-8 and contains no formatting information.
   *
   * @param sFileName The file to save the text to.
   *
   * @return False, if an error occurred.
   */
  public native boolean ExportText(String sFileName);

  /**
   * Enables the linearization of outputs.
   *
   * Linearization -also referred to as "optimizing," "optimization," or "fast Web view"- is a method
   * of organizing a PDF file's internal structure so that it can be accessed more quickly over the Web.
   * It does not change the file content or appearance in any way, but does make it possible to serve
   * the PDF over the Web more quickly than would otherwise be possible.
   * This helps ensure that end users will see the first page of a PDF displayed more quickly in a web
   * browser. It also helps ensure display of subsequent pages is fast, regardless of the length of the
   * PDF file.
   *
   * @return True, if Pdf2PdfAPI linearizes the output.
   */
  public native boolean getLinearize();

  /**
   * Sets whether the output should be linearized.
   *
   * @param value This is disabled by default. If you set this option, this value is true.
   */
  public native void setLinearize(boolean value);

  /**
   * Adds a file as an embedded file with the filename sFilename.
   *
   * This supports .jpg and .pdf files
   * @param sFilepath The path to a valid .jpg or .pdf file.
   * @param sFilename Name of the embedded file.

   * @return TRUE if adding the embedded file was successful
   */
  public native boolean addEmbeddedFile(String sFilepath, String sFilename);

  /**
   * Adds a file to a PDF as associated file. This also creates a corresponding embedded file.
   *
   * This supports .jpg and .pdf files
   * @param filePath The path of the embedded file
   * @param fileName A name for the embedded file
   * @param relationship Indicates how the embedded file is used in the associated file.
   * @param eMimeType Type of the embedded file as MIME. See RFC 2046.
   * @param description The description of the associated file.
   * @param shortName The symbolic name of the field.
   * @param date The time at which the file was created.

   * @return True if adding the associated file was successful
   */
  public native boolean addAssociatedFile(
      String filePath,
      String fileName,
      int relationship,
      String eMimeType,
      String description,
      String shortName,
      Date date);

  /**
   * Adds an XML file as associated file and embedded file.
   *
   * The file is automatically named "ZUGFeRD-invoice.xml".
   * The mime type is always set to "mime:text/xml"
   * The description and the field name are set to "Zugferd invoice".
   * This also creates a corresponding embedded file
   * @param xmlFileName The path of the embedded file
   * @return True if adding the file was successful
   */
  public native boolean addZUGFeRDXml(String xmlFileName);

  /**
   * Adds an XML in memory as associated file and embedded file.
   *
   * The file is automatically named "ZUGFeRD-invoice.xml".
   * The mime type is always set to "mime:text/xml"
   * The description and the field name are set to "Zugferd invoice".
   * This also creates a corresponding embedded file
   * @param xml The XML content of the embedded file
   * @return True if adding the XML was successful
   */
  public native boolean addZUGFeRDXmlMem(byte[] xml);


  /**
   * Set the location of the UCS mapping file.
   * If that file is provided, Pdf2PdfAPI uses the mapping for the glyphs or
   * character names to build a ToUnicode map.
   * This overwrites any existing ToUnicode map.
   * @param sFileName Path of the mapping file.
   */
  public native void setToUnicodeFile(String sFileName);

  /**
   * @exclude
   */
  protected byte[] _pdf;

  /**
   * @exclude
   */
  protected byte[] _log;

  /**
   * @exclude
   */
  protected long _handle;

  /**
   * @exclude
   */
  protected static native void initialize(String sVersion);

  /**
   * The garbage collector decides when finalize runs, possibly long after the object is
   * unreachable, or never. So the native object of an instance may stay allocated until then.
   * Finalization is also deprecated on current Java versions. Callers that need the native
   * resources freed at a known point should call destroyObject themselves.
   */
  @Override
  protected void finalize() throws Throwable {
      // This class does not record whether destroyObject has already run, so an explicit call is
      // followed by a second call here on the same object. Finalization can also happen after the
      // static terminate() has been called, because the two are not ordered against each other. No
      // call to super.finalize() follows. Object's own finalize does nothing, so this only matters
      // if the superclass overrides finalize.
      destroyObject();
  }
}
