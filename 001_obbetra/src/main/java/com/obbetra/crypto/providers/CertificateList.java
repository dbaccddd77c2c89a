/*
 * Presents a native list of certificates as a java.util.List. Size, indexed reads and indexed
 * inserts go straight to native calls. The search and bulk operations are built on those calls
 * through size, get and IndexedIterator, and each read wraps a new Certificate around the returned
 * handle. Insertion at an index is the only change the list accepts. add(element), remove(int),
 * set and clear throw UnsupportedOperationException, so other mutating methods throw as soon as
 * they reach one of these.
 */
package com.obbetra.crypto.providers;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class CertificateList extends NativeObject implements List<Certificate>
{
    protected CertificateList(long handle)
    {
        super(handle);
    }

    public static CertificateList createDynamicObject(long handle)
    {
        return new CertificateList(handle);
    }

    /**
     * Each element goes to add(element), which throws UnsupportedOperationException, so a
     * non-empty collection fails on its first element; an empty one returns false without any
     * call.
     */
    @Override
    public boolean addAll(Collection<? extends Certificate> elements)
    {
        if (elements == null)
            throw new NullPointerException("'elements'");

        if (elements.isEmpty())
            return false;

        for (Certificate element : elements)
            add(element);

        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends Certificate> elements)
    {
        if (elements == null)
            throw new NullPointerException("'elements'");

        if (elements.isEmpty())
            return false;

        // Incrementing index keeps the given order: inserting A and B at 2 puts A at 2 and B at 3.
        for (Certificate element : elements)
            add(index++, element);

        return true;
    }

    @Override
    public boolean contains(Object object)
    {
        if (object == null)
            throw new NullPointerException("'object'");

        // Walks the list through IndexedIterator, which reads each element with get, and compares
        // using the element's equals.
        for (Certificate element : this)
        {
            if (element.equals(object))
                return true;
        }
        return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection)
    {
        // An empty collection gives true; a null inside it makes contains throw
        // NullPointerException.
        for (Object object : collection)
        {
            if (!contains(object))
                return false;
        }
        return true;
    }

    @Override
    public boolean isEmpty()
    {
        return size() == 0;
    }

    @Override
    public Iterator<Certificate> iterator()
    {
        return listIterator();
    }

    @Override
    public ListIterator<Certificate> listIterator()
    {
        return listIterator(0);
    }

    @Override
    public ListIterator<Certificate> listIterator(int index)
    {
        return new IndexedIterator<>(this, index);
    }

    @Override
    public boolean remove(Object object)
    {
        if (object == null)
            throw new NullPointerException("'object'");

        // A match found by indexOf is passed to remove(int), which throws
        // UnsupportedOperationException; only an object that is absent returns false without an
        // error.
        int index = indexOf(object);

        if (index < 0)
            return false;

        remove(index);
        return true;
    }

    @Override
    public boolean removeAll(Collection<?> objects)
    {
        if (objects == null)
            throw new NullPointerException("'objects'");

        boolean modified = false;

        // remove is evaluated before the or, so every object is still processed after modified
        // becomes true.
        for (Object object : objects)
            modified = remove(object) || modified;

        return modified;
    }

    @Override
    public boolean retainAll(Collection<?> objects)
    {
        if (objects == null)
            throw new NullPointerException("'objects'");

        boolean modified = false;

        // Removal goes through the iterator's remove, which calls remove(int) on this list, so the
        // first element not in objects triggers UnsupportedOperationException.
        for (Iterator<Certificate> it = iterator(); it.hasNext();)
        {
            if (!objects.contains(it.next()))
            {
                it.remove();
                modified = true;
            }
        }
        return modified;
    }

    @Override
    public List<Certificate> subList(int fromIndex, int toIndex)
    {
        // SubList takes a start and a length, so the end index becomes a count: subList(2, 5)
        // views 3 elements starting at index 2.
        return new SubList<>(this, fromIndex, toIndex-fromIndex);
    }

    @Override
    public Object[] toArray()
    {
        // The loop test calls size() again on each step, so every step makes another native call
        // in addition to get.
        Object[] array = new Object[size()];

        for (int i = 0; i < size(); ++i)
            array[i] = get(i);

        return array;
    }

    @Override
    public <T> T[] toArray(T[] array)
    {
        int size = size();

        // Follows the List contract: a short array is replaced by a new one of the same component
        // type, and in a longer one the slot just after the last element is set to null, so a
        // length-5 array holding 3 elements has null at index 3.
        if (array.length < size)
            array = (T[])Array.newInstance(array.getClass().getComponentType(), size);
        else if (array.length > size)
            array[size] = null;

        int i = 0;

        for (Iterator<Certificate> it = iterator(); it.hasNext();)
        {
            // This is an unchecked cast; if the array's component type cannot hold a Certificate,
            // the store throws ArrayStoreException.
            array[i] = (T)it.next();
            ++i;
        }
        return array;
    }

    @Override
    public int size()
    {
        int size = sizeNative(getHandle());

        // A size of -1 from the native call marks a failure and raises the stored error.
        if (size == -1)
            throwLastRuntimeException(false);

        return size;
    }

    @Override
    public void clear()
    {
        throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
    }

    @Override
    public int indexOf(Object object)
    {
        if (object == null)
            throw new NullPointerException("'obj'");

        // The first index whose element equals the argument is returned, or -1 if none does; each
        // step reads the size and the element natively.
        for (int i = 0; i < size(); i++)
        {
            if (object.equals(get(i)))
                return i;
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object object)
    {
        if (object == null)
            throw new NullPointerException("'obj'");

        // Scans from the end so that the highest matching index is found first.
        for (int i = size()-1; i >= 0; i--)
        {
            if (object.equals(get(i)))
                return i;
        }
        return -1;
    }

    @Override
    public boolean add(Certificate element)
    {
        throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
    }

    @Override
    public void add(int index, Certificate element)
    {
        if (element == null)
            throw new NullPointerException("'element'");

        // Both the element's handle and the element object itself go to the native insert, and a
        // false result raises the stored error.
        if (!insertNative(getHandle(), index, getHandle(element), element))
            throwLastRuntimeException(false);
    }

    @Override
    public Certificate get(int index)
    {
        // Each call wraps a new Certificate around the native handle; createObject turns a handle
        // of 0 into an exception.
        return createObject(getNative(getHandle(), index));
    }

    @Override
    public Certificate remove(int index)
    {
        throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
    }

    @Override
    public Certificate set(int index, Certificate element)
    {
        throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
    }

    protected Certificate createObject(long handle)
    {
        // A handle of 0 is the native failure signal.
        if (handle == 0)
            throwLastRuntimeException(false);

        return Certificate.createDynamicObject(handle);
    }

    private native int sizeNative(long handle);

    private native boolean insertNative(long handle, int index, long elementHandle, Certificate element);

    private native long getNative(long handle, int index);
}
