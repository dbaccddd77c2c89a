package com.obbetra.signaturevalidation;

/** 
 * A value which specifies additional information about the result of an operation, the reason for
 * an {@link Indication} that is not VALID.
 * 
 */
public enum SubIndication {
   /**
    * The signature is not in the expected format
    */
   FORMAT_FAILURE(1),

   /**
    * The hash of the signed data does not match the one in the signature
    */
   HASH_FAILURE(2),

   /**
    * The signature value cannot be verified with the signing certificate's public key
    */
   SIG_CRYPTO_FAILURE(3),

   /**
    * The signing certificate was revoked
    */
   REVOKED(4),

   /**
    * The signing certificate had expired at the validation time
    */
   EXPIRED(5),

   /**
    * The signing certificate was not yet valid at the validation time
    */
   NOT_YET_VALID(6),

   /**
    * The signing certificate was not found
    */
   NO_SIGNING_CERTIFICATE_FOUND(7),

   /**
    * No certificate chain to a trust anchor was found
    */
   NO_CERTIFICATE_CHAIN_FOUND(8),

   /**
    * A certificate was outside its validity period and no proof of existence shows an earlier time
    */
   OUT_OF_BOUNDS_NO_POE(9),

   /**
    * The revocation information is not yet available; a later try may succeed
    */
   TRY_LATER(10),

   /**
    * The signature constraints, e.g. an algorithm or key size, are not met
    */
   CRYPTO_CONSTRAINTS_FAILURE(11),

   /**
    * The certificate chain cannot be built or is not valid
    */
   CERTIFICATE_CHAIN_GENERAL_FAILURE(12),

   /**
    * The revocation status of a certificate cannot be determined
    */
   REVOCATION_OUT_OF_BOUNDS_NO_POE(13),

   /**
    * The signed data cannot be obtained
    */
   SIGNED_DATA_NOT_FOUND(14);
   
   
   /** 
    * Gets the corresponding instance for an internal value.
    * @param value   the internal value of an instance
    * 
    * @return the corresponding instance, or <code>null</code> for 0: a valid result has no sub indication
    *
    */
   public static SubIndication fromValue(int value) {
      // 0 maps to null; any other value without a constant throws IllegalArgumentException.
      switch(value) {
         case 0:
            return null;
         case 1:
            return FORMAT_FAILURE;
         case 2:
            return HASH_FAILURE;
         case 3:
            return SIG_CRYPTO_FAILURE;
         case 4:
            return REVOKED;
         case 5:
            return EXPIRED;
         case 6:
            return NOT_YET_VALID;
         case 7:
            return NO_SIGNING_CERTIFICATE_FOUND;
         case 8:
            return NO_CERTIFICATE_CHAIN_FOUND;
         case 9:
            return OUT_OF_BOUNDS_NO_POE;
         case 10:
            return TRY_LATER;
         case 11:
            return CRYPTO_CONSTRAINTS_FAILURE;
         case 12:
            return CERTIFICATE_CHAIN_GENERAL_FAILURE;
         case 13:
            return REVOCATION_OUT_OF_BOUNDS_NO_POE;
         case 14:
            return SIGNED_DATA_NOT_FOUND;
         default:
            throw new IllegalArgumentException("Unknown value for SubIndication: " + value);
      }
   }
   
   /** 
    * Gets the internal value of this instance.
    * 
    * @return the internal value
    *
    */
   public int getValue() {
      return this.value;
   }
   
   private int value;
   
   private SubIndication(int value) {
      this.value = value;
   }
}
