/*
 * Presents a native certificate chain as a java.util.List of Certificate objects, reading it only
 * through the native size and get calls. Most queries (contains, indexOf, toArray, iteration) are
 * built from these two by index, so each element read wraps a freshly returned handle in a new
 * Certificate. Insertion goes through the native insert at an index. Iterators come from
 * IndexedIterator and views from SubList, and both call back into this list by position.
 */
package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List of certificates for a signature or timestamp
 * 
 */
public class CertificateChain extends NativeObject implements List<Certificate> {
   public static CertificateChain createDynamicObject(long handle) {
      return new CertificateChain(handle);
   }
   
   protected CertificateChain(long handle) {
      super(handle);
   }
   
   /**
    * Gets if all certificates exist for a full chain to the root certificate of the issuer.
    * 
    * @return true if all certificates in the chain are included. false otherwise.
    *
    */
   public boolean getIsComplete(){
      boolean result = getIsCompleteNative(getHandle());
      // A false result can mean an incomplete chain or a native failure, so the last error code
      // decides: code 0 means the chain really is incomplete and false is returned.
      if (!result) {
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
   
   /* The following functions are the implementation of the List<Certificate> interface */

   @Override
   public boolean add(Certificate certificate) {
      throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
   }

   @Override
   public void add(int index, Certificate element) {
      if (element == null)
         throw new NullPointerException("'element'");

      // The native insert receives both the element's raw handle and the Certificate object, and a
      // false return hands the stored native error to throwLastRuntimeException.
      if (!insertNative(getHandle(), index, NativeObject.getHandle(element), element))
         NativeObject.throwLastRuntimeException(false);
   }

   @Override
   public boolean addAll(Collection<? extends Certificate> elements) {
      if (elements == null)
         throw new NullPointerException("'elements'");
      if (elements.isEmpty())
         return false;
      for (Certificate cert : elements)
      {
         this.add(cert);
      }
      return true;
   }

   @Override
   public boolean addAll(int index, Collection<? extends Certificate> elements) {
      if (elements == null)
         throw new NullPointerException("'elements'");
      if (elements.isEmpty())
         return false;
      for (Certificate cert : elements)
      {
         // The post-increment keeps the source order: inserting A and B at index 2 puts A at 2 and
         // B at 3.
         this.add(index++, cert);
      }
      return true;
   }

   @Override
   public void clear() {
      throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
   }

   @Override
   public boolean contains(Object object) {
      if (object == null)
         throw new NullPointerException("'object'");
      for (Certificate cert : this)
      {
         // A match depends on equals of each fetched Certificate, and the walk runs through
         // iterator(), so each step fetches the element again by index.
         if (cert.equals(object))
            return true;
      }
      return false;
   }

   @Override
   public boolean containsAll(Collection<?> collection) {
      for (Object o : collection)
      {
         if (!this.contains(o))
           return false;
      }
      return true;
    }

   @Override
   public Certificate get(int index) {
      // getNative yields a handle for the position, and createObject reports a zero handle as the
      // last native error instead of wrapping it.
      return createObject(getNative(getHandle(), index));
   }

   @Override
   public int indexOf(Object object) {
      if (object == null)
         throw new NullPointerException("'obj'");
      // size() is evaluated again on each pass, which costs one native call per step; equals is
      // called on the argument, not on the stored element.
      for (int i=0; i<this.size(); i++)
      {
         if (object.equals(this.get(i)))
         {
            return i;
         }
      }
      return -1;
   }

   @Override
   public boolean isEmpty() {
      return size() == 0;
    }

   @Override
   public Iterator<Certificate> iterator() {
      return listIterator();
    }

   @Override
   public int lastIndexOf(Object object) {
      if (object == null)
         throw new NullPointerException("'obj'");
      // Scanning from the end means the first match found is the highest index that holds an equal
      // element.
      for (int i=this.size()-1; i>=0; i--)
      {
         if (object.equals(this.get(i)))
            return i;
      }
      return -1;
    }

   @Override
    public ListIterator<Certificate> listIterator() {
      return listIterator(0);
    }

   @Override
    public ListIterator<Certificate> listIterator(int index) {
      return new IndexedIterator<Certificate>(this, index);
    }

   @Override
   public Certificate remove(int index) {
      throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
   }

   @Override
   public boolean remove(Object object) {
      if (object == null)
         throw new NullPointerException("'object'");
      int index = indexOf(object);
      if (index < 0)
         return false;
      remove(index);
      return true;
    }

   @Override
   public boolean removeAll(Collection<?> objects) {
      if (objects == null)
         throw new NullPointerException("'objects'");
      boolean changed = false;
      for(Object o: objects)
      {
         // remove(o) sits before the ||, so every element of objects is still tried after changed
         // is already true.
         changed = remove(o) || changed;
      }
      return changed;
    }

   @Override
   public boolean retainAll(Collection<?> objects) {
      if (objects == null)
         throw new NullPointerException("'objects'");
      boolean changed = false;
      Iterator<Certificate> it = iterator();
      while (it.hasNext())
      {
         if (!objects.contains(it.next()))
         {
            // Removing through the iterator moves its cursor back to the freed slot, so the
            // element that shifts into that slot is still tested.
            it.remove();
            changed = true;
         }
      }
      return changed;
    }

   @Override
   public Certificate set(int index, Certificate element) {
      throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
   }

   @Override
   public int size() {
      int size = sizeNative(getHandle());
      // -1 is the native failure signal, while an empty chain returns 0 normally.
      if (size == -1)
         NativeObject.throwLastRuntimeException(false);
      return size;
   }

   @Override
   public List<Certificate> subList(int fromIndex, int toIndex) {
      // SubList takes a start and a length, so the end index becomes a count: subList(1, 4) gives
      // start 1 and size 3.
      return new SubList<Certificate>(this, fromIndex, toIndex-fromIndex);
   }

   @Override
   public Object[] toArray() {
      Object[] array = new Object[size()];
      for (int i=0; i<size(); i++)
      {
         array[i] = get(i);
      }
      return array;
   }

   @SuppressWarnings("unchecked")
   @Override
   public <T> T[] toArray(T[] array) {
      int size = this.size();
      T[] result = array;
      // A too-short array is replaced by a new one of the same component type, and a longer one
      // gets null right after the last element so the caller can find the end.
      if (array.length < size) {
         result = (T[])Array.newInstance(array.getClass().getComponentType(), size);
      } else if (array.length > size) {
         array[size] = null;
      }
      int idx = 0;
      Iterator<Certificate> itCert = iterator();
      while (itCert.hasNext()) {
         // The cast is unchecked; if the array's component type cannot hold a Certificate, this
         // store fails with ArrayStoreException.
         result[idx++] = (T)itCert.next();
      }
      return result;
   }

   /** 
    * Creates a NativeObject from an handle depending on the handle's type
    * 
    * @param handle   the object's handle
    * @return         a working NativeObject
    *
    */
   protected Certificate createObject(long handle) {
      // A zero handle is how the native get reports failure, so the stored error is handed to
      // throwLastRuntimeException before any wrapper is built.
      if (handle == 0)
         throwLastRuntimeException(false);
      return Certificate.createDynamicObject(handle);
   }
   
   private native boolean getIsCompleteNative(long handle);
   private native int sizeNative(long handle);
   private native boolean insertNative(long handle, int index, long elementHandle, Certificate element);
   private native long getNative(long handle, int index);

}
