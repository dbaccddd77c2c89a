package com.obbetra.signaturevalidation;

/** 
 * A value which specifies the result of an operation
 * 
 */
public enum Indication {
   VALID(1),

   INVALID(2),

   INDETERMINATE(3);
   
   
   /** 
    * Gets the corresponding instance for an internal value.
    * @param value   the internal value of an instance
    * 
    * @return the corresponding instance
    *
    */
   public static Indication fromValue(int value) {
      // Only 1, 2 and 3 are mapped; any other value, 0 included, throws IllegalArgumentException.
      switch(value) {
         case 1:
            return VALID;
         case 2:
            return INVALID;
         case 3:
            return INDETERMINATE;
         default:
            throw new IllegalArgumentException("Unknown value for Indication: " + value);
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
   
   private Indication(int value) {
      this.value = value;
   }
}
