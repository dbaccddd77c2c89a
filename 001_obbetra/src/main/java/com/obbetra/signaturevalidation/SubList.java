package com.obbetra.signaturevalidation;

import java.util.AbstractList;
import java.util.List;

/**
 * A view onto the parent at a fixed offset. Its size is kept here, so changes made directly on the
 * parent do not update it.
 */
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
   public E get(int arg0) {
      if (arg0 < 0 || arg0 >= size)
         throw new IndexOutOfBoundsException();
      // Indexes are relative to the view; index 0 of subList(2, 5) is parent index 2.
      return parent.get(arg0+startIndex);
   }

   @Override
   public int size() {
      return size;
   }
   
   @Override
   public void add(int arg0, E arg1) {
      if (arg0 < 0 || arg0 > size)
         throw new IndexOutOfBoundsException();
      parent.add(arg0+startIndex, arg1);
      // The size changes only after the parent call returns, so a throwing parent leaves it
      // unchanged.
      ++size;
   }
   
   @Override
   public E remove(int arg0) {
      if (arg0 < 0 || arg0 >= size)
         throw new IndexOutOfBoundsException();
      Object ret = parent.remove(arg0+startIndex);
      --size;
      @SuppressWarnings("unchecked")
      E result = (E)ret;
      return result;
   }
}
