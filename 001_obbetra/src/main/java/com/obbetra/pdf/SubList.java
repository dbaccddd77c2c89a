/*
 * Presents positions startIndex to startIndex+size-1 of a parent list as a list of its own,
 * translating each index by adding startIndex and bounds-checking it against its own count. The
 * count is kept locally, set once and changed only by this view's add and remove.
 */
package com.obbetra.pdf;

import java.util.AbstractList;
import java.util.List;

/**
 * A view of a contiguous range of a parent list.
 * 
 * @param <E> the type of the elements in the list
 */
class SubList<E> extends AbstractList<E> {

    private List<E> parent;

    private int startIndex, size;

    SubList(List<E> parent, int startIndex, int size) {
        this.parent = parent;
        this.startIndex = startIndex;
        this.size = size;
    }

    @Override
	public E get(int index) {
        if (index >= 0 && index < size) {
            return parent.get(index + startIndex);
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
	public int size() {
        return this.size;
    }
    
    @Override
	public void add(int index, E element) {
        // index may equal size, which appends at the view's end.
        if (index >= 0 && index <= size) {
            parent.add(index + startIndex, element);
            size++;
            return;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
	public E remove(int index) {
        if (index >= 0 && index < size) {
            E result = parent.remove(index + startIndex);
            size--;
            return result;
        }
        throw new IndexOutOfBoundsException();
    }
}
