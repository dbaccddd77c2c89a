package com.obbetra.pdfvalidator;

/**
 * One entry of a PdfValidatorAPI report, as returned by getFirstError and getNextError. Shared by
 * both versions of PdfValidatorAPI.
 *
 * The category of an entry is one of the bits below; PdfValidatorAPI.getCategories returns the OR
 * of the categories of all entries, and getCategoryText names each set bit.
 */
public class PdfError
{
	/** Format related violation. */
	public static final int CATEGORY_FORMAT = 1;
	/** General PDF related violation. */
	public static final int CATEGORY_PDF = 1 << 1;
	/** Encryption related violation. */
	public static final int CATEGORY_ENCRYPTION = 1 << 2;
	/** Color related violation. */
	public static final int CATEGORY_COLOR = 1 << 3;
	/** Rendering related violation. */
	public static final int CATEGORY_RENDERING = 1 << 4;
	/** Use of alternate presentations. */
	public static final int CATEGORY_ALTERNATE = 1 << 5;
	/** Use of PostScript. */
	public static final int CATEGORY_POSTSCRIPT = 1 << 6;
	/** Use of external references. */
	public static final int CATEGORY_EXTERNAL = 1 << 7;
	/** Font related violation. */
	public static final int CATEGORY_FONT = 1 << 8;
	/** Unicode related violation. */
	public static final int CATEGORY_UNICODE = 1 << 9;
	/** Transparency violation. */
	public static final int CATEGORY_TRANSPARENCY = 1 << 10;
	/** Unsupported annotation type. */
	public static final int CATEGORY_ANNOTATION = 1 << 11;
	/** Multimedia related violation. */
	public static final int CATEGORY_MULTIMEDIA = 1 << 12;
	/** Printing related violation. */
	public static final int CATEGORY_PRINT = 1 << 13;
	/** Appearance stream violation. */
	public static final int CATEGORY_APPEARANCE = 1 << 14;
	/** Actions related violation. */
	public static final int CATEGORY_ACTION = 1 << 15;
	/** Missing or invalid metadata. */
	public static final int CATEGORY_METADATA = 1 << 16;
	/** Structure violation (PDF/A level a, PDF/UA). */
	public static final int CATEGORY_STRUCTURE = 1 << 17;
	/** Optional content violation. */
	public static final int CATEGORY_OPTIONAL_CONTENT = 1 << 18;
	/** Embedded file violation. */
	public static final int CATEGORY_EMBEDDED_FILE = 1 << 19;
	/** Signature violation. */
	public static final int CATEGORY_SIGNATURE = 1 << 20;

	private int errorCode;
	private String message;
	private int pageNo;
	private int category;

	/**
	 * Creates a report entry.
	 *
	 * @param errorCode code of the violation
	 * @param message description of the violation
	 * @param pageNo page on which it occurs, 0 for the document as a whole
	 * @param category the category bit of the violation
	 */
	public PdfError(int errorCode, String message, int pageNo, int category)
	{
		this.errorCode = errorCode;
		this.message = message;
		this.pageNo = pageNo;
		this.category = category;
	}

	/** @return code of the violation */
	public int getErrorCode()
	{
		return errorCode;
	}

	/** @return description of the violation */
	public String getMessage()
	{
		return message;
	}

	/** @return page on which it occurs, 0 for the document as a whole */
	public int getPageNo()
	{
		return pageNo;
	}

	/** @return the category bit of the violation */
	public int getCategory()
	{
		return category;
	}
}
