/*
 * Walks any List by position, calling get, add, remove and set on the backing list at each step
 * instead of copying it, so it always sees the list's current size. index is the cursor between
 * elements, and lastIndex holds the position of the element most recently returned, or -1, so
 * remove and set know which element to touch.
 */
package com.obbetra.crypto.providers.pkcs11;

class IndexedIterator<E> implements java.util.ListIterator<E>
{
    java.util.List<E> list;
    int index;
    int lastIndex;

    IndexedIterator(java.util.List<E> list, int index)
    {
        this.list = list;
        this.index = index;
        this.lastIndex = -1;
    }

    public void add(E element)
    {
        list.add(index++, element);
        lastIndex = -1;
    }

    public boolean hasNext()
    {
        return index < list.size();
    }

    public boolean hasPrevious()
    {
        return index > 0;
    }

    public E next()
    {
        if (!hasNext())
            throw new java.util.NoSuchElementException();
        
        lastIndex = index++;
        return list.get(lastIndex);
    }

    public int nextIndex()
    {
        return index;
    }

    public E previous()
    {
        if (!hasPrevious())
            throw new java.util.NoSuchElementException();
        
        lastIndex = --index;
        return list.get(lastIndex);
    }

    public int previousIndex()
    {
        return index-1;
    }

    public void remove()
    {
        if (lastIndex < 0)
            throw new IllegalStateException(); 
        list.remove(lastIndex);
        // Moving the cursor back to the removed slot makes the next call to next return the
        // element that shifted into it.
        index = lastIndex;
        lastIndex = -1;
    }

    public void set(E element)
    {
        if (lastIndex < 0 || lastIndex >= list.size())
            throw new IllegalStateException();
        list.set(lastIndex, element);
    }
}
