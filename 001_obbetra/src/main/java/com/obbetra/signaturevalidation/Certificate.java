package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

import java.time.OffsetDateTime;
import java.util.EnumSet;

/** 
 * Represents a certificate.
 * 
 */
public class Certificate extends NativeObject {
   /**
    * Wraps an existing native handle; the handle is not checked here.
    */
   public static Certificate createDynamicObject(long handle) {
      return new Certificate(handle);
   }
   
   protected Certificate(long handle) {
      super(handle);
   }
   
   /** 
    * The subject name contained in the certificate
    * 
    * @return the subject name
    *
    */
   public String getSubjectName(){
      // A null result with error code 0 means the name is absent, and null is returned to the
      // caller.
      String result = getSubjectNameNative(getHandle());
      if (result == null) {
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
      return result;
   }
   
   /** 
    * The name of the issuer
    * 
    * @return the issuer name
    *
    */
   public String getIssuerName(){
      String result = getIssuerNameNative(getHandle());
      if (result == null) {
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
      return result;
   }
   
   /** 
    * The end time of the certificate's validity period
    * 
    * @return The date and time when the certificate becomes invalid
    *
    */
   public OffsetDateTime getNotAfter(){
      OffsetDateTime result = getNotAfterNative(getHandle());
      if (result == null) {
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
      return result;
   }
   
   /** 
    * The start time of the certificate's validity period
    * 
    * @return The date and time from which the certificate is valid
    *
    */
   public OffsetDateTime getNotBefore(){
      OffsetDateTime result = getNotBeforeNative(getHandle());
      if (result == null) {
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
      return result;
   }
   
   /** 
    * The fingerprint of the certificate
    * 
    * @return the certificate's fingerprint
    *
    */
   public String getFingerprint(){
      // The fingerprint is never legitimately absent, so a null result throws even when the error
      // code is 0.
      String result = getFingerprintNative(getHandle());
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
    * The raw binary data of the certificate
    * 
    * @return the certificate's raw data
    *
    */
   public byte[] getRawData(){
      // As with the fingerprint, a null byte array is treated as an error even when no error code
      // is set.
      byte[] result = getRawDataNative(getHandle());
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
    * Obtains the source(s) from which the certificate was retrieved to confirm its validity.
    * 
    * @return The sources used for validating the certificate
    *
    */
   public EnumSet<DataSource> getSource(){
      int result = getSourceNative(getHandle());
      // Zero is a valid result here, meaning no source flags are set, so only a non-zero error
      // code is treated as failure.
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
      // The int combines DataSource flag bits; for example 5 holds EMBED_IN_SIGNATURE (1) and
      // DOWNLOAD (4).
      return NativeObject.getEnumSet(result, DataSource.class);
   }
   
   /** 
    * Gets the certificate's validation status.
    * 
    * @return the result of the certificate's validation
    *
    */
   public ConstraintResult getValidity(){
      // A zero handle is never a valid result, so even error code 0 throws instead of wrapping
      // handle 0.
      long result = getValidityNative(getHandle());
      if (result == 0) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            throw new RuntimeException("An unexpected error occurred");
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
      return ConstraintResult.createDynamicObject(result);
   }
   
   private native String getSubjectNameNative(long handle);
   private native String getIssuerNameNative(long handle);
   private native OffsetDateTime getNotAfterNative(long handle);
   private native OffsetDateTime getNotBeforeNative(long handle);
   private native String getFingerprintNative(long handle);
   private native byte[] getRawDataNative(long handle);
   private native int getSourceNative(long handle);
   private native long getValidityNative(long handle);
}
