/*
 * Converts a PDF document, together with an earlier analysis result, into a PDF/A document written
 * to a stream by handing native handles to one native conversion call. Events raised during
 * conversion reach Java listeners through a wrapper object registered once per listener; the
 * wrapper builds a ConversionEvent from the raw arguments and calls the listener. A table maps
 * each listener to its wrapper and to the native registration context that removal needs. The
 * convert overloads check their arguments and all end in the five-argument form, which maps native
 * error codes to exceptions.
 */
package com.obbetra.pdfa.conversion;

import com.obbetra.ConformanceException;
import com.obbetra.CorruptException;
import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.NotFoundException;
import com.obbetra.UnsupportedFeatureException;
import com.obbetra.internal.NativeObject;
import com.obbetra.pdf.Document;
import com.obbetra.pdfa.validation.AnalysisResult;
import com.obbetra.sys.Stream;

import java.util.EventObject;
import java.util.Hashtable;

/**
 * Converts a given PDF stream into a PDF/A stream.
 */
public class Converter extends NativeObject
{

    protected Converter(long handle)
    {
        super(handle);
    }

    /**
     * Wraps an existing native handle without creating a new native converter, unlike the public
     * constructor.
     */
    public static Converter createDynamicObject(long handle)
    {
        return new Converter(handle);
    }


    /**
     * Carries one conversion event; as an inner class it belongs to a Converter instance, and its
     * source is the ConversionEventNativeClass wrapper that built it, not the Converter.
     */
    public class ConversionEvent extends EventObject {
        private static final long serialVersionUID = 1576L;
        private String dataPart;
        private String message;
        private EventSeverity severity;
        private EventCategory category;
        private EventCode code;
        private String context;
        private int pageNo;
        
        private ConversionEvent(Object source, String dataPart, String message, EventSeverity severity, EventCategory category, EventCode code, String context, int pageNo) {
            super(source);
            this.dataPart = dataPart;
            this.message = message;
            this.severity = severity;
            this.category = category;
            this.code = code;
            this.context = context;
            this.pageNo = pageNo;
        }
        
        public String getDataPart() {
            return this.dataPart;
        }

        public String getMessage() {
            return this.message;
        }

        public EventSeverity getSeverity() {
            return this.severity;
        }

        public EventCategory getCategory() {
            return this.category;
        }

        public EventCode getCode() {
            return this.code;
        }

        public String getContext() {
            return this.context;
        }

        public int getPageNo() {
            return this.pageNo;
        }
    }
    
    public interface ConversionEventListener extends java.util.EventListener {
        public void conversionEvent(ConversionEvent evt);
    }
    
    /**
     * Keyed by listener, so each listener is registered with the native side at most once; the
     * value keeps the context needed to unregister it.
     */
    private Hashtable<ConversionEventListener, ConversionEventNativeClass> conversionEventDic = new Hashtable<ConversionEventListener, ConversionEventNativeClass>();
    
    /**
     * Bridge object handed to native code for one listener; context holds the value the native
     * side returned when this wrapper was registered.
     */
    private class ConversionEventNativeClass {
        private ConversionEventListener listener;
        private long context;
        
        
        public ConversionEventNativeClass(ConversionEventListener listener) {
            this.listener = listener;
        }
        
        /**
         * Receives the event fields already split into arguments, wraps them in a ConversionEvent
         * and passes it to the single listener this wrapper was made for.
         */
        public void conversionEventHandler(String dataPart, String message, EventSeverity severity, EventCategory category, EventCode code, String context, int pageNo) {
            ConversionEvent evt = new ConversionEvent(this, dataPart, message, severity, category, code, context, pageNo);
            
            // Any Exception thrown by the listener stops here so it never unwinds into the running
            // native conversion; Errors are not caught and still propagate.
            try {
                listener.conversionEvent(evt);
            }
            catch (Exception swallow) {
                // listener exceptions must not propagate back into the native caller
            }
        }
    }
    
    /**
     * Adding a listener that is already in the table does nothing. Otherwise the wrapper is
     * registered natively, and a zero context is treated as failure and throws, so nothing is
     * stored for that listener.
     */
    public void addConversionEventListener(ConversionEventListener listener) {
        if (!conversionEventDic.containsKey(listener)) {
            ConversionEventNativeClass cenc = new ConversionEventNativeClass(listener);
            long ctx = addConversionEventHandlerNative(getHandle(), cenc);
            if (ctx == 0) throwLastRuntimeException();
            // The context is set before the table entry is stored, so
            // removeConversionEventListener always finds it on the wrapper.
            cenc.context = ctx;
            conversionEventDic.put(listener, cenc);
        }
    }
    
    public void removeConversionEventListener(ConversionEventListener listener) {
        if (conversionEventDic.containsKey(listener)) {
            // Unregisters with the stored context. A failure with error code 5, the code convert
            // maps to NotFoundException, is tolerated and the listener still leaves the table;
            // other failures throw before the removal and leave the entry in place.
            boolean success = removeConversionEventHandlerNative(getHandle(), conversionEventDic.get(listener).context);
            if (!success && getLastErrorCode() != 5) throwLastRuntimeException();
            conversionEventDic.remove(listener);
        }
    }
    private native long addConversionEventHandlerNative(long handle, ConversionEventNativeClass listener);
    private native boolean removeConversionEventHandlerNative(long handle, long context);

    public Converter()
    {
       this( newHelper() );
    }

    private static long newHelper()
    {
        // A zero handle means creation failed; error code 0 gives a generic RuntimeException, and
        // any other code goes through throwLastRuntimeException.
        final long result = newNative();
        if (result == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new java.lang.RuntimeException( "An unexpected error occurred" );
                default:
                    throwLastRuntimeException();
            }
        }

        return result;
    }

    private static native long newNative();




    /**
     * Shortest overload: the same three null checks, then delegates with neither conversion
     * options nor output options.
     */
    public Document convert(final AnalysisResult analysis, final Document document, final Stream outStream) throws java.io.IOException,
             NotFoundException, GenericException, LicenseException, CorruptException, ConformanceException, UnsupportedFeatureException
    {
        if (analysis == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'analysis' must not be null.",
           new java.lang.NullPointerException( "'analysis'" )
           );
        }
        if (document == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'document' must not be null.",
           new java.lang.NullPointerException( "'document'" )
           );
        }
        if (outStream == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'outStream' must not be null.",
           new java.lang.NullPointerException( "'outStream'" )
           );
        }


        return convert(analysis, document,outStream,  null,  null);
    }

    /**
     * Delegates with the given conversion options, which may be null, and no output options.
     */
    public Document convert(final AnalysisResult analysis, final Document document, final Stream outStream, final ConversionOptions conversionOptions) throws java.io.IOException,
             NotFoundException, GenericException, LicenseException, CorruptException, ConformanceException, UnsupportedFeatureException
    {
        if (analysis == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'analysis' must not be null.",
           new java.lang.NullPointerException( "'analysis'" )
           );
        }
        if (document == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'document' must not be null.",
           new java.lang.NullPointerException( "'document'" )
           );
        }
        if (outStream == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'outStream' must not be null.",
           new java.lang.NullPointerException( "'outStream'" )
           );
        }


        return convert(analysis, document,outStream, conversionOptions,  null);
    }
    /**
     * Converts the given PDF stream to a PDF/A stream.
     * @return
     *         The converted and saved document.
     *
     * @throws java.lang.IllegalArgumentException
     *         One of the arguments is <b>null</b>.
     * @throws java.io.IOException
     *         An I/O error occurs.
     * @throws com.obbetra.ConformanceException
     *         The conformance is unsupported or the documents are incompatible.
     * @throws com.obbetra.CorruptException
     *         An irreparable corruption is detected in a PDF document.
     * @throws com.obbetra.GenericException
     *         An unspecific error occurs.
     * @throws com.obbetra.LicenseException
     *         No license found or the license doesn't match the application or the validity period is exceeded.
     * @throws com.obbetra.NotFoundException
     *         A resource, e.g. font or profile, is missing.
     * @throws com.obbetra.UnsupportedFeatureException
     *         A requested conversion feature is not available.
     */
    public Document convert(final AnalysisResult analysis, final Document document, final Stream outStream, final ConversionOptions conversionOptions, final com.obbetra.pdf.OutputOptions outputOpts) throws java.io.IOException,
             NotFoundException, GenericException, LicenseException, CorruptException, ConformanceException, UnsupportedFeatureException
    {
        if (analysis == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'analysis' must not be null.",
           new java.lang.NullPointerException( "'analysis'" )
           );
        }
        if (document == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'document' must not be null.",
           new java.lang.NullPointerException( "'document'" )
           );
        }
        if (outStream == null)
        {
           throw new java.lang.IllegalArgumentException("Argument 'outStream' must not be null.",
           new java.lang.NullPointerException( "'outStream'" )
           );
        }


        // Each object is passed both as its handle and as the object itself; conversionOptions and
        // outputOpts may be null here, unlike the three checked arguments.
        long result = convertNative( getHandle(), getHandle(analysis), analysis, getHandle(document), document, outStream, getHandle(conversionOptions), conversionOptions, getHandle(outputOpts), outputOpts);
        // A zero handle means the conversion failed, and the last error code chooses the exception
        // with the native message; for example code 16 becomes CorruptException, and a code
        // without its own case goes to throwLastRuntimeException.
        if (result == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new java.lang.RuntimeException( "An unexpected error occurred" );
                case 2:
                    throw new java.lang.IllegalStateException(getLastErrorMessage());
                case 3:
                    throw new java.lang.IllegalArgumentException(getLastErrorMessage());
                case 4:
                    throw new java.io.IOException(getLastErrorMessage());
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                case 10:
                    throw new GenericException(getLastErrorMessage());
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                case 16:
                    throw new CorruptException(getLastErrorMessage());
                case 18:
                    throw new ConformanceException(getLastErrorMessage());
                case 19:
                    throw new UnsupportedFeatureException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
        // The returned Document wraps the new native handle of the converted output.
        return com.obbetra.pdf.Document.createDynamicObject(result);

    }
    private native long convertNative( long handle, long analysisHandle, com.obbetra.pdfa.validation.AnalysisResult analysis, long documentHandle, com.obbetra.pdf.Document document, com.obbetra.sys.Stream outStream, long conversionOptionsHandle, com.obbetra.pdfa.conversion.ConversionOptions conversionOptions, long outputOptsHandle, com.obbetra.pdf.OutputOptions outputOpts);


}
