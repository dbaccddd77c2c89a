/*
 * Presents a window of a parent list, given by a start offset and a length, and translates each
 * index by adding start. Adds and removes pass through to the parent and adjust the stored length.
 */
package com.obbetra.image;

import java.util.AbstractList;
import java.util.List;

/**
 * Class representing a sublist of another list type.
 */
class SubList<E> extends AbstractList<E> {

  SubList(List<E> parent, int start, int size) {
    this.parent = parent;
    this.start = start;
    this.size = size;
  }

  @Override
  public E get(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException();
    return parent.get(index + start);
  }

  @Override
  public int size() {
    return size;
  }

  @Override
  public void add(int index, E element) {
    if (index < 0 || index > size)
      throw new IndexOutOfBoundsException();
    parent.add(index + start, element);
    // The length is tracked locally, so changes made directly to the parent are not reflected
    // here.
    size++;
  }

  @Override
  public E remove(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException();
    E result = parent.remove(index + start);
    size--;
    return result;
  }

  private List<E> parent;
  private int start;
  private int size;
}
