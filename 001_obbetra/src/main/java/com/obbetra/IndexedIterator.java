/*
 * Implements ListIterator purely through get, add, remove, set and size on the wrapped list, so it
 * suits lists that only offer indexed access, such as StringList. No modification count is kept,
 * so changes made to the list outside the iterator go unnoticed; hasNext just compares the cursor
 * with the list's current size.
 */
package com.obbetra;

import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 * ListIterator driven purely by indices into the list. index is the cursor. lastIndex is the
 * element last returned by next or previous, or -1 when remove and set are not allowed.
 */
class IndexedIterator<E> implements ListIterator<E>
{
    List<E>                 list;
    int                     index;
    int                     lastIndex;

    /**
     * The start index is not checked; an out-of-range start only fails when next or previous later
     * reads the list.
     */
    IndexedIterator(List<E> list, int index)
    {
        this.list = list;
        this.index = index;
        lastIndex = -1;
    }

    @Override
    public void add(E element)
    {
        // Inserts at the cursor and moves past it, so the next next() returns the element after
        // the inserted one.
        list.add(index++, element);
        // Clearing lastIndex means remove or set right after add throws IllegalStateException.
        lastIndex = -1;
    }

    @Override
    public boolean hasNext()
    {
        // size is read again on every call, so elements appended meanwhile are still reached.
        return index < list.size();
    }

    @Override
    public boolean hasPrevious()
    {
        return index > 0;
    }

    @Override
    public E next()
    {
        if (!hasNext())
            throw new NoSuchElementException();

        lastIndex = index++;

        return list.get(lastIndex);
    }

    @Override
    public int nextIndex()
    {
        return index;
    }

    @Override
    public E previous()
    {
        if (!hasPrevious())
            throw new NoSuchElementException();

        // Decrementing before the read makes previous return the element just before the cursor,
        // so next followed by previous returns the same element twice.
        lastIndex = --index;

        return list.get(lastIndex);
    }

    @Override
    public int previousIndex()
    {
        return index-1;
    }

    @Override
    public void remove()
    {
        // lastIndex is -1 after add or a previous remove, so two removes in a row without next or
        // previous throw.
        if (lastIndex < 0)
            throw new IllegalStateException();

        list.remove(lastIndex);
        // Later elements shift left, so the cursor moves back. After next() returns element 3,
        // index is 4; remove sets it to 3.
        index = lastIndex;
        lastIndex = -1;
    }

    @Override
    public void set(E element)
    {
        // Range is rechecked because the list may have shrunk since the last next or previous.
        if ((lastIndex < 0)||(lastIndex >= list.size()))
            throw new IllegalStateException();

        list.set(lastIndex, element);
    }
}
