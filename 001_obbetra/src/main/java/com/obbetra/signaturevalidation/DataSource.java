package com.obbetra.signaturevalidation;

import com.obbetra.internal.Flag;

/** 
 * The source of data used for validating a certificate.
 * 
 */
public enum DataSource implements Flag {
   /**
    * The certificate was already included in the signature
    */
   EMBED_IN_SIGNATURE(1),

   /**
    * The certificate was already included in the document using DSS
    */
   EMBED_IN_DOCUMENT(2),

   /**
    * The certificate was downloaded from the internet
    */
   DOWNLOAD(4),

   /**
    * The certificate was found in the system certificate store
    */
   SYSTEM(8),

   /**
    * The certificate was tested against the AATL trust list
    */
   AATL(256),

   /**
    * The certificate was tested against the EUTL trust list
    */
   EUTL(512),

   /**
    * The certificate was tested against a custom trust list
    */
   CUSTOM_TRUST_LIST(1024);
   
   
   /**
    * Each value is a single bit, so several sources combine into one int; SYSTEM with AATL gives 8
    * + 256 = 264.
    */
   private int value;
   
   private DataSource(int value) {
      this.value = value;
   }
   
   @Override
   public int getFlag() {
      return value;
   }
}
