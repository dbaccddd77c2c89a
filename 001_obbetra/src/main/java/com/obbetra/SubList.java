/*
 * Forwards get, add and remove to the parent list with startIndex added to the index, checking
 * bounds against its own count. AbstractList builds iteration, contains and the other read methods
 * on top of get and size.
 */
package com.obbetra;

import java.util.AbstractList;
import java.util.List;

/**
 * View of parent offset by startIndex. size is tracked locally, so only changes made through this
 * view update it.
 */
class SubList<E> extends AbstractList<E>
{
    private List<E> parent;
    private int startIndex;
    private int size;

    SubList(List<E> parent, int startIndex, int size)
    {
        this.parent = parent;
        this.startIndex = startIndex;
        this.size = size;
    }

    @Override
    public E get(int index)
    {
        // Bounds use the local size, not the parent's; for subList(2, 5), index 0 reads parent
        // element 2 and index 3 throws.
        if ((index < 0)||(index >= size))
            throw new IndexOutOfBoundsException();

        return parent.get(index+startIndex);
    }

    @Override
    public int size()
    {
        return size;
    }

    @Override
    public void add(int index, E element)
    {
        // index == size is allowed, which appends at the end of the view.
        if ((index < 0)||(index > size))
            throw new IndexOutOfBoundsException();

        parent.add(index+startIndex, element);
        // Keeping size in step lets later bounds checks and iteration include the new element.
        ++size;
    }

    @Override
    public E remove(int index)
    {
        if ((index < 0)||(index >= size))
            throw new IndexOutOfBoundsException();

        E result = parent.remove(index+startIndex);
        --size;
        return result;
    }
}
