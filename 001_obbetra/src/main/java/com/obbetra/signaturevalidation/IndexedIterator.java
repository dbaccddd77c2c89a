/*
 * Walks any List by position, calling the list's get, add, remove and set for each step. index is
 * the cursor, the position next() reads, and lastIndex is the element last returned by next or
 * previous, or -1 when nothing may be removed or set.
 */
package com.obbetra.signaturevalidation;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

class IndexedIterator<E> implements ListIterator<E> {

   List<E> list;
   int index, lastIndex;

   IndexedIterator (List<E> list, int aIndex) {
      this.list = list;
      this.index = aIndex;
      this.lastIndex = -1;
   }

   @Override
   public void add(E element) {
      list.add(index++, element);
      lastIndex = -1;
   }

   @Override
   public boolean hasNext() {
      return index < list.size();
   }

   @Override
   public boolean hasPrevious() {
      return index > 0;
   }

   @Override
   public E next() {
      if (!hasNext())
         throw new NoSuchElementException();
      lastIndex = this.index++;
      return list.get(lastIndex);
   }

   @Override
   public int nextIndex() {
      return index;
   }

   @Override
   public E previous() {
      if (!hasPrevious())
         throw new NoSuchElementException();
      lastIndex = --this.index;
      return list.get(lastIndex);
   }

   @Override
   public int previousIndex() {
      return index - 1;
   }

   @Override
   public void remove() {
      if (lastIndex < 0)
         throw new IllegalStateException();
      list.remove(lastIndex);
      // Moving the cursor back to lastIndex keeps the next read on the element that shifted down:
      // after next() returns item 2, index is 3, and remove sets it to 2.
      index = lastIndex;
      lastIndex = -1;
   }

   @Override
   public void set(E element) {
      if (lastIndex < 0 || lastIndex >= list.size())
         throw new IllegalStateException();
      list.set(lastIndex, element);
   }

}
