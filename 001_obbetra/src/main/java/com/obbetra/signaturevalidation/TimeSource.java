package com.obbetra.signaturevalidation;

import com.obbetra.internal.Flag;

/** 
 * TimeSource represents an enumeration of possible time origins.
 * 
 */
public enum TimeSource implements Flag {
   /**
    * Used proof of existence
    */
   PROOF_OF_EXISTENCE(1),

   /**
    * Used an expired timestamp
    */
   EXPIRED_TIME_STAMP(2),

   /**
    * Used signing time
    */
   SIGNATURE_TIME(4);
   
   
   /**
    * Single-bit values combine into one int; 3 holds PROOF_OF_EXISTENCE and EXPIRED_TIME_STAMP.
    */
   private int value;
   
   private TimeSource(int value) {
      this.value = value;
   }
   
   @Override
   public int getFlag() {
      return value;
   }
}
