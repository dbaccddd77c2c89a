package com.obbetra.optimization;

import com.obbetra.GenericException;
import com.obbetra.LicenseException;
import com.obbetra.ProcessingException;
import com.obbetra.internal.NativeObject;
import com.obbetra.optimization.profiles.Profile;
import com.obbetra.pdf.Document;
import com.obbetra.pdf.OutputOptions;
import com.obbetra.sys.Stream;

import java.io.IOException;

/**
 * Holds a native optimizer handle, either created by the public constructor or wrapped by
 * createDynamicObject.
 */
public class Optimizer extends NativeObject
{
    protected Optimizer(final long h)
    {
        super(h);
    }
    
    public static Optimizer createDynamicObject(long h)
    {
        return new Optimizer(h);
    }
    
    /**
     * The handle is created before the superclass constructor runs. A failed creation therefore
     * throws, and no object with a 0 handle exists.
     */
    public Optimizer()
    {
        super(newHelper());
    }
    
    private static long newHelper()
    {
        long h = newNative();
        
        // 0 means creation failed. Even with error code 0 this is reported as an error.
        if (h == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
        
        return h;
    }
    
    private static native long newNative();
    
    /**
     * Optimize an existing Document.
     * 
     * @param  inDoc A PDF Document to be optimized.
     * @param  outStream A Stream for writing the optimized Document to.
     * @param  profile A Profile to control the optimization.
     * 
     * @return The constructed Document.
     * 
     * @throws IOException
     * 
     * @throws GenericException This is a generic error. This may happen in corner cases with invalid input.
     * @throws LicenseException The license in-use does not support this feature.
     * @throws ProcessingException The input file could not be processed. This can occur if requirements to perform the requested
     * operation are not met.
     */
    public Document optimizeDocument(Document inDoc, Stream outStream, Profile profile) throws IOException, GenericException,
                        LicenseException, ProcessingException
    {
        if (inDoc == null)
        {
            throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        }
        if (outStream == null)
        {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.",
                                               new NullPointerException("'outStream'"));
        }
        if (profile == null)
        {
            throw new IllegalArgumentException("Argument 'profile' must not be null.",
                                               new NullPointerException("'profile'"));
        }
        
        // Delegates with null output options. The checks above are repeated there, so both entry
        // points reject the same nulls.
        return optimizeDocument(inDoc, outStream, profile, null);
    }
    
    /**
     * Optimize an existing Document.
     * 
     * @param  inDoc A PDF Document to be optimized.
     * @param  outStream A Stream for writing the optimized Document to.
     * @param  profile A Profile to control the optimization.
     * @param  outputOptions An OutputOptions instance to control the output. Optional, may be null.
     * 
     * @return The constructed Document.
     * 
     * @throws IOException
     * 
     * @throws GenericException This is a generic error. This may happen in corner cases with invalid input.
     * @throws LicenseException The license in-use does not support this feature.
     * @throws ProcessingException The input file could not be processed. This can occur if requirements to perform the requested
     * operation are not met.
     */
    public Document optimizeDocument(Document inDoc, Stream outStream, Profile profile, OutputOptions outputOptions)
                        throws IOException, GenericException, LicenseException, ProcessingException
    {
        if (inDoc == null)
        {
            throw new IllegalArgumentException("Argument 'inDoc' must not be null.", new NullPointerException("'inDoc'"));
        }
        if (outStream == null)
        {
            throw new IllegalArgumentException("Argument 'outStream' must not be null.",
                                               new NullPointerException("'outStream'"));
        }
        if (profile == null)
        {
            throw new IllegalArgumentException("Argument 'profile' must not be null.",
                                               new NullPointerException("'profile'"));
        }
        
        // Unlike the other three arguments, outputOptions may be null here.
        // Each Java object goes across together with its handle. outStream has no handle and is
        // passed as the object alone.
        long r = optimizeDocumentNative(this.getHandle(), this.getHandle(inDoc), inDoc, outStream, this.getHandle(profile),
                                        profile, this.getHandle(outputOptions), outputOptions);
        
        // 0 means no document was produced. Codes map to the declared exceptions: 3 argument, 4
        // I/O, 10 generic, 12 license, 21 processing. Other codes go to throwLastRuntimeException.
        if (r == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 3:
                    throw new IllegalArgumentException(getLastErrorMessage());
                
                case 4:
                    throw new IOException(getLastErrorMessage());
                
                case 10:
                    throw new GenericException(getLastErrorMessage());
                
                case 12:
                    throw new LicenseException(getLastErrorMessage());
                
                case 21:
                    throw new ProcessingException(getLastErrorMessage());
                default:
                    throwLastRuntimeException();
            }
        }
        
        // The result wraps a new native handle for the optimized document written to outStream.
        return Document.createDynamicObject(r);
    }
    
    private native long optimizeDocumentNative(long thisHandle, long inDocHandle, Document inDoc, Stream outStream,
                                               long profileHandle, Profile profile, long outputOptionsHandle,
                                               OutputOptions outputOptions);
}
