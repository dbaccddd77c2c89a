package com.obbetra.signaturevalidation;

import com.obbetra.CorruptException;
import com.obbetra.PasswordException;
import com.obbetra.internal.NativeObject;
import com.obbetra.sys.Stream;

/** 
 * A trust list for certificate validation
 * 
 */
public class CustomTrustList extends NativeObject {
   public static CustomTrustList createDynamicObject(long handle) {
      return new CustomTrustList(handle);
   }
   
   protected CustomTrustList(long handle) {
      super(handle);
   }
   
   /** 
     * Creates a new and empty CustomTrustList
     * 
     */
   public CustomTrustList() {
      // The native list is created before the wrapper, so a failure throws before any instance
      // exists.
      this(newHelper());
   }
   
   private static long newHelper() 
   {
      // A zero handle is always an error, even when the error code is 0.
      long value = newNative();
      if (value == 0) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            throw new RuntimeException("An unexpected error occurred");
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
      return value;
   }
   
   /** 
    * Adds certificates to the trust list. 
    * 
    * @param certificate   the certificate data stored in a Stream
    *
    */
   public void addCertificates(Stream certificate) throws CorruptException {
      
      // Null is rejected before the native call, with an IllegalArgumentException that wraps a
      // NullPointerException.
      if (certificate == null)
         throw new IllegalArgumentException("Argument 'certificate' must not be null.", new NullPointerException("'certificate'"));
      
      if (!addCertificatesNative(this.getHandle(), certificate)) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            throw new RuntimeException("An unexpected error occurred");
         // Error code 16 maps to CorruptException.
         case 16:
            throw new CorruptException(NativeObject.getLastErrorMessage());
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
   }
   
   /** 
    * Adds an archive containing certificates to the trust list. 
    * 
    * @param stream   an archive stored in a Stream
    *
    */
   public void addArchive(Stream stream) throws CorruptException, PasswordException {
      
      if (stream == null)
         throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
      
      // Delegates with a null password.
      addArchive(stream, null);
   }
   
   /** 
    * Adds an archive containing certificates to the trust list. 
    * 
    * @param stream     an archive stored in a Stream
    * @param password   the password used for decrypting the archive file
    *
    */
   public void addArchive(Stream stream, String password) throws CorruptException, PasswordException {
      
      if (stream == null)
         throw new IllegalArgumentException("Argument 'stream' must not be null.", new NullPointerException("'stream'"));
      
      // The password may be null; the native call receives it as given.
      if (!addArchiveNative(this.getHandle(), stream, password)) {
         int errorCode = NativeObject.getLastErrorCode();
         switch(errorCode) {
         case 0:
            throw new RuntimeException("An unexpected error occurred");
         case 16:
            throw new CorruptException(NativeObject.getLastErrorMessage());
         // Error code 17 maps to PasswordException; 16 maps to CorruptException, as in
         // addCertificates.
         case 17:
            throw new PasswordException(NativeObject.getLastErrorMessage());
         default:
            NativeObject.throwLastRuntimeException();
            break;
         }
      }
   }
   
   private static native long newNative();
   private native boolean addCertificatesNative(long handle, Stream certificate);
   private native boolean addArchiveNative(long handle, Stream stream, String password);
}
