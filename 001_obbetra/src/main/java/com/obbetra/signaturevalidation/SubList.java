/*
 * Shows a window of a parent list as a list of its own, adding startIndex to each index. The
 * length is kept locally in size, so only add and remove through this view change it.
 */
package com.obbetra.signaturevalidation;

import java.util.AbstractList;
import java.util.List;

class SubList<E> extends AbstractList<E> {
   private List<E> parent;
   private int startIndex;
   private int size;
   
   SubList(List<E> aParent, int aIndex, int aSize) {
      parent = aParent;
      startIndex = aIndex;
      size = aSize;
   }

   @Override
   public E get(int index) {
      if (index < 0 || index >= size)
         throw new IndexOutOfBoundsException();
      return parent.get(index+startIndex);
   }

   @Override
   public int size() {
      return size;
   }
   
   @Override
   public void add(int index, E element) {
      if (index < 0 || index > size)
         throw new IndexOutOfBoundsException();
      // Index equal to size is allowed here, which appends at the view's end by inserting into the
      // parent at startIndex plus size.
      parent.add(index+startIndex, element);
      ++size;
   }
   
   @Override
   public E remove(int index) {
      if (index < 0 || index >= size)
         throw new IndexOutOfBoundsException();
      E result = parent.remove(index+startIndex);
      --size;
      return result;
   }
}
