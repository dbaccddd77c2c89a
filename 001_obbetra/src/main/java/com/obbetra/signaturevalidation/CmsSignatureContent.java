package com.obbetra.signaturevalidation;

import com.obbetra.crypto.HashAlgorithm;
import com.obbetra.internal.NativeObject;

import java.time.OffsetDateTime;
import java.util.EnumSet;

/**
 * A digital signature that is stored in CMS format.
 * 
 */
public class CmsSignatureContent extends SignatureContent {
   /**
    * Wraps an existing native handle without checking it.
    */
   public static CmsSignatureContent createDynamicObject(long handle) {
      return new CmsSignatureContent(handle);
   }
   
   protected CmsSignatureContent(long handle) {
      super(handle);
   }
   
   /** 
    * The relevant time for validation. The following sources may be used as relevant times (in specified
    * order of preference): A timestamps included within this signature, a timestamp added to the document 
    * (for example through DSS), the signing time stored within the signature, the current system 
    * time. You may check the validation time source in order to determine the origin of the relevant time.
    * 
    * @return The time used for validation
    *
    */
   public OffsetDateTime getValidationTime(){
      // A null result with error code 0 is returned as null.
      OffsetDateTime result = getValidationTimeNative(getHandle());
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
    * Specifies the source which was used as a relevant time for validation. 
    * The relevant time is used for validating certificates.
    * 
    * @return The type of time used for validation
    *
    */
   public EnumSet<TimeSource> getValidationTimeSource(){
      // Zero means no time source flag is set. The flags combine, so 5 holds PROOF_OF_EXISTENCE
      // (1) and SIGNATURE_TIME (4).
      int result = getValidationTimeSourceNative(getHandle());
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
      return NativeObject.getEnumSet(result, TimeSource.class);
   }
   
   /** 
    * The hash algorithm used in the hashed message digest
    * 
    * @return The hash algorithm used for the signature
    *
    */
   public HashAlgorithm getHashAlgorithm(){
      // A result of 0 with no error is still passed to HashAlgorithm.fromValue.
      int result = getHashAlgorithmNative(getHandle());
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
      return HashAlgorithm.fromValue(result);
   }
   
   /** 
    * The first timestamp added to the signature. 
    * 
    * @return The signatures TimeStamp
    *
    */
   public TimeStampContent getTimeStamp(){
      // Unlike getValidity, a zero handle with error code 0 means there is no timestamp, and null
      // is returned.
      long result = getTimeStampNative(getHandle());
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
         // Returns null instead of wrapping handle 0.
         return null;
      }
      return TimeStampContent.createDynamicObject(result);
   }
   
   /** 
    * The signing certificate
    * 
    * @return The certificate used for generating this signature
    *
    */
   public Certificate getSigningCertificate(){
      long result = getSigningCertificateNative(getHandle());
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
         // A missing signing certificate gives null, not a wrapper around handle 0.
         return null;
      }
      return Certificate.createDynamicObject(result);
   }
   
   /** 
    * The signing certificate's certificate chain
    * 
    * @return The certificate chain of the signing certificate
    *
    */
   public CertificateChain getCertificateChain(){
      long result = getCertificateChainNative(getHandle());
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
         // A missing chain gives null, not a wrapper around handle 0.
         return null;
      }
      return CertificateChain.createDynamicObject(result);
   }
   
   private native OffsetDateTime getValidationTimeNative(long handle);
   private native int getValidationTimeSourceNative(long handle);
   private native int getHashAlgorithmNative(long handle);
   private native long getTimeStampNative(long handle);
   private native long getSigningCertificateNative(long handle);
   private native long getCertificateChainNative(long handle);
}
