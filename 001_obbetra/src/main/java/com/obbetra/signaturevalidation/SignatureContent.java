/*
 * Base of the signature result types, whose concrete subclass is chosen from the type code of a
 * native handle; every subclass shares the native validity lookup.
 */
package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

/** 
 * A digital signature is represented by the class SignatureContent
 * 
 */
public abstract class SignatureContent extends NativeObject {
   public static SignatureContent createDynamicObject(long handle) {
      int objectType = getType(handle);
      switch(objectType)
      {
      case 1: return UnsupportedSignatureContent.createDynamicObject(handle);
      case 2: return CmsSignatureContent.createDynamicObject(handle);
      case 3: return TimeStampContent.createDynamicObject(handle);
      }
      // Type codes other than 1, 2 and 3 return null instead of throwing, so callers get null for
      // an unrecognised handle.
      return null;
   }
   
   protected SignatureContent(long handle) {
      super(handle);
   }
   
   /** 
    * Gets the signature's validation status.
    * 
    * @return the result of the signature's validation
    *
    */
   public ConstraintResult getValidity(){
      long result = getValidityNative(getHandle());
      if (result == 0) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         // A zero handle is never wrapped without a check: error code 0 throws a generic
         // RuntimeException, and any other code goes to throwLastRuntimeException.
         case 0:
            throw new RuntimeException("An unexpected error occurred");
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
      return ConstraintResult.createDynamicObject(result);
   }
   
   private static native int getType(long handle);
   private native long getValidityNative(long handle);
}
