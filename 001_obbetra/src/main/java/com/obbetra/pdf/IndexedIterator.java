/*
 * Implements a ListIterator that walks any List by position, calling get, add, remove and set on
 * the list itself, so each step sees the list's current contents. The cursor index sits between
 * elements, and lastIndex holds the position last returned by next or previous, or -1 when no
 * element may be removed or replaced.
 */
package com.obbetra.pdf;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * Supports a simple iteration over a list.
 * 
 * @param <E>
 *            the type of the elements in the list
 */
class IndexedIterator<E> implements ListIterator<E> {

    List<E> list;

    int index, lastIndex;

    IndexedIterator(List<E> list, int index) {
        this.list = list;
        this.index = index;
        lastIndex = -1;
    }

    @Override
    public void add(final E element) {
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
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        lastIndex = index++;
        return list.get(lastIndex);
    }

    @Override
    public int nextIndex() {
        return index;
    }

    @Override
    public E previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        lastIndex = --index;
        return list.get(lastIndex);
    }

    @Override
    public int previousIndex() {
        return index - 1;
    }

    @Override
    public void remove() {
        if (lastIndex < 0) {
            throw new IllegalStateException();
        }
        list.remove(lastIndex);
        // Removing shifts later elements left, so the cursor moves back to the removed slot; e.g.
        // after next returns index 3, index is 4 and becomes 3.
        index = lastIndex;
        lastIndex = -1;
    }

    @Override
    public void set(final E element) {
        if (lastIndex < 0 || lastIndex >= list.size()) {
            throw new IllegalStateException();
        }
        list.set(lastIndex, element);
    }
}
