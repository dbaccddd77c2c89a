/*
 * Wraps a native object holding removal and conversion settings for optimization. It has seven
 * boolean switches (alternate images, article threads, metadata, output intents, piece info,
 * structure tree, thumbnails) and four enum-valued choices. Signature appearances use
 * RemovalStrategy, while annotations, form fields and links use ConversionStrategy. Enums cross
 * the native boundary as their getValue integers and come back through fromValue. Every getter and
 * setter calls the native function with this object's handle. When the result is the failure
 * sentinel (false or 0), it reads the last error code and either returns, throws a generic
 * RuntimeException, or defers to throwLastRuntimeException.
 */
package com.obbetra.optimization;

import com.obbetra.internal.NativeObject;

public class RemovalOptions extends NativeObject
{
    protected RemovalOptions(final long h)
    {
        super(h);
    }
    
    /**
     * Builds a wrapper around a native handle that already exists; no native object is created
     * here.
     */
    public static RemovalOptions createDynamicObject(long h)
    {
        return new RemovalOptions(h);
    }
    
    /**
     * Whether to remove image renditions/alternate images. Corresponds to the /Alternates arrays in image definitions.
     */
    public boolean getRemoveAlternateImages()
    {
        boolean r = getRemoveAlternateImagesNative(getHandle());
        
        // false is both a real setting and the native failure signal. Error code 0 means the
        // setting really is false, and any other code goes to throwLastRuntimeException.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveAlternateImagesNative(long thisHandle);
    
    /**
     * Whether to remove image renditions/alternate images. Corresponds to the /Alternates arrays in image definitions.
     */
    public void setRemoveAlternateImages(boolean value)
    {
        // For setters, false only signals failure, so error code 0 leaves nothing to report and a
        // generic RuntimeException is thrown instead.
        if (!setRemoveAlternateImagesNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveAlternateImagesNative(long thisHandle, boolean value);
    
    /**
     * Whether to allow removal of any article threads.
     */
    public boolean getRemoveArticleThreads()
    {
        boolean r = getRemoveArticleThreadsNative(getHandle());
        
        // Same ambiguity check as getRemoveAlternateImages: a false result is returned only when
        // the error code is 0.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveArticleThreadsNative(long thisHandle);
    
    /**
     * Whether to allow removal of any article threads.
     */
    public void setRemoveArticleThreads(boolean value)
    {
        // Example: if the native setter returns false and the error code is 0, the caller sees a
        // RuntimeException with no native message.
        if (!setRemoveArticleThreadsNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveArticleThreadsNative(long thisHandle, boolean value);
    
    /**
     * Whether to remove document metadata.
     */
    public boolean getRemoveMetadata()
    {
        boolean r = getRemoveMetadataNative(getHandle());
        
        // A false with error code 0 is a genuine setting, while a false with a nonzero code goes
        // to throwLastRuntimeException.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveMetadataNative(long thisHandle);
    
    /**
     * Whether to remove document metadata.
     */
    public void setRemoveMetadata(boolean value)
    {
        // The boolean is passed straight through with the handle. Boolean setters do no Java-side
        // validation, so only the native result can fail the call.
        if (!setRemoveMetadataNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveMetadataNative(long thisHandle, boolean value);
    
    /**
     * Whether to remove output intents such as ICC profiles.
     */
    public boolean getRemoveOutputIntents()
    {
        boolean r = getRemoveOutputIntentsNative(getHandle());
        
        // Same false-versus-failure check; error code 0 lets the false value through.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveOutputIntentsNative(long thisHandle);
    
    /**
     * Whether to remove output intents such as ICC profiles.
     */
    public void setRemoveOutputIntents(boolean value)
    {
        // A true return means the native side accepted the value; false with error code 0 becomes
        // a generic RuntimeException.
        if (!setRemoveOutputIntentsNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveOutputIntentsNative(long thisHandle, boolean value);
    
    /**
     * Whether to remove structures which can contain application-specific data.
     */
    public boolean getRemovePieceInfo()
    {
        boolean r = getRemovePieceInfoNative(getHandle());
        
        // Only a false result consults the error code, so a true result returns without any error
        // lookup.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemovePieceInfoNative(long thisHandle);
    
    /**
     * Whether to remove structures which can contain application-specific data.
     */
    public void setRemovePieceInfo(boolean value)
    {
        // Failure handling matches the other boolean setters; no error code is mapped to a
        // specific exception type here.
        if (!setRemovePieceInfoNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemovePieceInfoNative(long thisHandle, boolean value);
    
    /**
     * Whether to allow removal of tagging.
     */
    public boolean getRemoveStructureTree()
    {
        boolean r = getRemoveStructureTreeNative(getHandle());
        
        // As with the other flags, a false result alone does not say whether the call failed; the
        // error code settles it.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveStructureTreeNative(long thisHandle);
    
    /**
     * Whether to allow removal of tagging.
     */
    public void setRemoveStructureTree(boolean value)
    {
        // Sends the boolean with this object's handle. A false return becomes a RuntimeException
        // when the error code is 0; otherwise throwLastRuntimeException is called.
        if (!setRemoveStructureTreeNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveStructureTreeNative(long thisHandle, boolean value);
    
    /**
     * Whether to allow removal of thumbnails.
     */
    public boolean getRemoveThumbnails()
    {
        boolean r = getRemoveThumbnailsNative(getHandle());
        
        // Error code 0 after a false result means the thumbnails setting is false, and it is
        // returned.
        if (!r)
        {
            switch (getLastErrorCode())
            {
                case 0:
                    // Operation succeeded.
                    break;
                default:
                    throwLastRuntimeException();
            }
        }
        
        return r;
    }
    
    private native boolean getRemoveThumbnailsNative(long thisHandle);
    
    /**
     * Whether to allow removal of thumbnails.
     */
    public void setRemoveThumbnails(boolean value)
    {
        // Same failure mapping as the other boolean setters.
        if (!setRemoveThumbnailsNative(getHandle(), value))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveThumbnailsNative(long thisHandle, boolean value);
    
    /**
     * How to act for signature fields with an appearance stream.
     */
    public RemovalStrategy getRemoveSignatureAppearances()
    {
        int r = getRemoveSignatureAppearancesNative(getHandle());
        
        // 0 matches no RemovalStrategy constant, so it is the failure sentinel. With error code 0
        // it still reaches fromValue, which throws IllegalArgumentException.
        if (r == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                // Operation succeeded.
                break;
                default:
                throwLastRuntimeException();
            }
        }
        
        // RemovalStrategy only knows 2 (FLATTEN) and 3 (REMOVE). Any other integer from the native
        // side, such as 1, makes fromValue throw IllegalArgumentException.
        return RemovalStrategy.fromValue(r);
    }
    
    private native int getRemoveSignatureAppearancesNative(long thisHandle);
    
    /**
     * How to act for signature fields with an appearance stream.
     */
    public void setRemoveSignatureAppearances(RemovalStrategy value)
    {
        // Null is rejected before the native call, since the integer sent is value.getValue(); for
        // example, REMOVE crosses as 3.
        if (value == null)
        {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        if (!setRemoveSignatureAppearancesNative(getHandle(), value.getValue()))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setRemoveSignatureAppearancesNative(long thisHandle, int value);
    
    /**
     * How to handle annotations: copy them or flatten them.
     */
    public ConversionStrategy getAnnotations()
    {
        int r = getAnnotationsNative(getHandle());
        
        // ConversionStrategy constants are 1 and 2, so 0 can act as the failure sentinel checked
        // here.
        if (r == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                // Operation succeeded.
                break;
                default:
                throwLastRuntimeException();
            }
        }
        
        // Example: a native result of 2 becomes FLATTEN, and 1 becomes COPY.
        return ConversionStrategy.fromValue(r);
    }
    
    private native int getAnnotationsNative(long thisHandle);
    
    /**
     * How to handle annotations: copy them or flatten them.
     */
    public void setAnnotations(ConversionStrategy value)
    {
        // Null is refused up front because value.getValue() would otherwise be called on it.
        if (value == null)
        {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        // COPY crosses as 1 and FLATTEN as 2. A false return from the native call is treated as
        // failure.
        if (!setAnnotationsNative(getHandle(), value.getValue()))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setAnnotationsNative(long thisHandle, int value);
    
    /**
     * How to handle form fields: copy them or flatten them.
     */
    public ConversionStrategy getFormFields()
    {
        int r = getFormFieldsNative(getHandle());
        
        // Same sentinel check as getAnnotations; 0 is not a ConversionStrategy value.
        if (r == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                // Operation succeeded.
                break;
                default:
                throwLastRuntimeException();
            }
        }
        
        // If the native result is 0 and the error code is also 0, fromValue(0) throws
        // IllegalArgumentException rather than returning a strategy.
        return ConversionStrategy.fromValue(r);
    }
    
    private native int getFormFieldsNative(long thisHandle);
    
    /**
     * How to handle form fields: copy them or flatten them.
     */
    public void setFormFields(ConversionStrategy value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        // Example: setFormFields(FLATTEN) sends 2 with the handle, and a false return is routed
        // through the error code.
        if (!setFormFieldsNative(getHandle(), value.getValue()))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setFormFieldsNative(long thisHandle, int value);
    
    /**
     * <p>
     *     How to handle links: copy them or flatten them.
     * 
     * </p>
     */
    public ConversionStrategy getLinks()
    {
        int r = getLinksNative(getHandle());
        
        // 0 is the failure sentinel for links as well; nonzero error codes go to
        // throwLastRuntimeException.
        if (r == 0)
        {
            switch (getLastErrorCode())
            {
                case 0:
                // Operation succeeded.
                break;
                default:
                throwLastRuntimeException();
            }
        }
        
        // Any native value other than 1 or 2 makes fromValue throw IllegalArgumentException.
        return ConversionStrategy.fromValue(r);
    }
    
    private native int getLinksNative(long thisHandle);
    
    /**
     * <p>
     *     How to handle links: copy them or flatten them.
     * 
     * </p>
     */
    public void setLinks(ConversionStrategy value)
    {
        // The null check comes first, so no native call happens for a missing value.
        if (value == null)
        {
            throw new IllegalArgumentException("Argument 'value' must not be null.", new NullPointerException("'value'"));
        }
        
        // COPY sends 1. A false from the native call with error code 0 becomes a generic
        // RuntimeException.
        if (!setLinksNative(getHandle(), value.getValue()))
        {
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                default:
                    throwLastRuntimeException();
            }
        }
    }
    
    private native boolean setLinksNative(long thisHandle, int value);
}
