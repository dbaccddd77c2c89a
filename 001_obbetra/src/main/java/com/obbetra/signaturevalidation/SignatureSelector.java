package com.obbetra.signaturevalidation;

/** 
 * Selection of signature(s) for retrieving validation results
 * 
 */
public enum SignatureSelector {
   /**
    * Returns the signature with the last byte range within the document
    */
   LATEST(1),

   /**
    * Returns an array with a Signature object for each signature within the document
    */
   ALL(2);
   
   
   /** 
    * Gets the corresponding instance for an internal value.
    * @param value   the internal value of an instance
    * 
    * @return the corresponding instance
    *
    */
   public static SignatureSelector fromValue(int value) {
      // Only 1 and 2 are mapped, which is the inverse of getValue; any other value throws
      // IllegalArgumentException.
      switch(value) {
         case 1:
            return LATEST;
         case 2:
            return ALL;
         default:
            throw new IllegalArgumentException("Unknown value for SignatureSelector: " + value);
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
   
   private SignatureSelector(int value) {
      this.value = value;
   }
}
