/*
 * Implements a ListIterator over any List using only index-based get, add, remove and set calls.
 * It keeps a cursor index and the index of the last element returned.
 */
package com.obbetra.image;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Iterator implementation for lists, based on the list's <code>get</code>, <code>set</code>,
 * <code>add</code> and <code>remove</code> methods.
 */
class IndexedIterator<E> implements ListIterator<E> {

  IndexedIterator(List<E> list, int index) {
    this.list = list;
    this.index = index;
    lastIndex = -1;
  }

  public void add(E element) {
    // Inserts at the cursor and moves past the new element; clearing lastIndex means remove or set
    // needs another next or previous first.
    list.add(index++, element);
    lastIndex = -1;
  }

  public boolean hasNext() {
    return index < list.size();
  }

  public boolean hasPrevious() {
    return index > 0;
  }

  public E next() {
    if (!hasNext())
      throw new NoSuchElementException();
    lastIndex = index++;
    return list.get(lastIndex);
  }

  public int nextIndex() {
    return index;
  }

  public E previous() {
    if (!hasPrevious())
      throw new NoSuchElementException();
    lastIndex = --index;
    return list.get(lastIndex);
  }

  public int previousIndex() {
    return index - 1;
  }

  /**
   * After next returned index 2 (cursor now 3), remove deletes index 2 and puts the cursor back to
   * 2 so the following element is not skipped.
   */
  public void remove() {
    if (lastIndex < 0)
      throw new IllegalStateException();
    list.remove(lastIndex);
    index = lastIndex;
    lastIndex = -1;
  }

  public void set(E element) {
    if (lastIndex < 0 || lastIndex >= list.size())
      throw new IllegalStateException();
    list.set(lastIndex, element);
  }

  List<E> list;
  int index;
  int lastIndex;
}
