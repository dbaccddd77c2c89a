package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

/** 
 * Representation of a validation result
 * 
 */
public class ConstraintResult extends NativeObject {
   /**
    * Wraps an existing native handle without checking it.
    */
   public static ConstraintResult createDynamicObject(long handle) {
      return new ConstraintResult(handle);
   }
   
   protected ConstraintResult(long handle) {
      super(handle);
   }
   
   /** 
    * An optional message to further explain the result.
    * 
    * @return the message of the result
    *
    */
   public String getMessage(){
      // Although the message is described as optional, a null result with error code 0 throws a
      // generic RuntimeException.
      String result = getMessageNative(getHandle());
      if (result == null) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            throw new RuntimeException("An unexpected error occurred");
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
      return result;
   }
   
   /** 
    * The result of the validation. May be VALID, INVALID or in case no decision could be made INDETERMINATE.
    * 
    * @return The result of the certificate's validation
    *
    */
   public Indication getIndication(){
      // A result of 0 with no error still goes to Indication.fromValue, which throws
      // IllegalArgumentException because only 1 to 3 are mapped.
      int result = getIndicationNative(getHandle());
      if (result == 0) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            // No error
            break;
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
      return Indication.fromValue(result);
   }
   
   /** 
    * Additional information about the validation results
    * 
    * @return The sub indication of the certificate's validation result
    *
    */
   public SubIndication getSubIndication(){
      // A result of 0 with no error is still passed to SubIndication.fromValue.
      int result = getSubIndicationNative(getHandle());
      if (result == 0) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            // No error
            break;
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
      return SubIndication.fromValue(result);
   }
   
   private native String getMessageNative(long handle);
   private native int getIndicationNative(long handle);
   private native int getSubIndicationNative(long handle);
}
