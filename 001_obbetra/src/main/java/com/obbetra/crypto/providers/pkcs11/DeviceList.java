package com.obbetra.crypto.providers.pkcs11;

import com.obbetra.NotFoundException;

/**
 * Represents a list of [[Device]] items.
 * 
 */
public class DeviceList extends com.obbetra.internal.NativeObject implements java.util.List<Device>
{
    protected DeviceList(long handle)
    {
        super(handle);
    }
    
    /**
     * Wraps the handle without a zero check. Module.getDevices checks for zero before it calls
     * this.
     */
    public static DeviceList createDynamicObject(long handle)
    {
        return new DeviceList(handle);
    }
    
    /**
     * Get the single [[Device]] available in this [[DeviceList]].
     * <p>
     * If there are zero or more than one [[Device]]s available, a [[NotFoundException]] exception is raised.
     * 
     * @return A [[Device]] from this [[DeviceList]].
     * 
     * @exception  UnsupportedOperationException
     *             Dynamic object is destroyed or finalized.
     * @exception  NotFoundException
     *             A not found error occurred.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public Device getSingle() throws NotFoundException
    {
    
        // A zero handle means no single device could be returned. Zero or several devices both
        // count as not found.
        long returnValue = getSingleNative(getHandle());
        if (returnValue == 0)
        {
            // Codes map to exceptions: 1 to UnsupportedOperationException and 5 to
            // NotFoundException. Code 0 gives a generic RuntimeException, and any other code goes
            // through throwLastRuntimeException.
            switch (getLastErrorCode())
            {
                case 0:
                    throw new RuntimeException("An unexpected error occurred");
                
                case 1:
                    throw new UnsupportedOperationException(getLastErrorMessage());
                
                case 5:
                    throw new NotFoundException(getLastErrorMessage());
                
                default:
                    throwLastRuntimeException();
            }
        }
        
        return Device.createDynamicObject(returnValue);
    }
    
    private native long getSingleNative(long handle);
    
    
    /**
     * Appends all of the elements in the specified collection to the end of this list,
     * in the order that they are returned by the specified collection's
     * iterator (optional operation).  The behavior of this operation is
     * undefined if the specified collection is modified while the
     * operation is in progress.  (Note that this will occur if the specified
     * collection is this list, and it's nonempty.)
     * 
     * @param elements
     *            The specified collection, must not be {@code null}.
     * 
     * @return {@code true} if this list changed as a result of the call.
     * 
     * 
     * @exception  NullPointerException
     *             If the specified collection is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean addAll(java.util.Collection<? extends Device> elements)
    {
        if (elements == null)
            throw new NullPointerException("'elements'");
        
        // An empty collection returns false without touching the list. Every element goes through
        // add(Device), which always throws UnsupportedOperationException, so a non-empty
        // collection never returns true.
        if (elements.isEmpty())
            return false;
        
        for (Device element : elements)
        {
            this.add(element);
        }
        
        return true;
    }
    
    /**
     * Inserts all of the elements in the specified collection into this
     * list at the specified position (optional operation).  Shifts the
     * element currently at that position (if any) and any subsequent
     * elements to the right (increases their indices).  The new elements
     * will appear in the list in the order that they are returned by the
     * specified collection's iterator.  The behavior of this operation is
     * undefined if the specified collection is modified while the
     * operation is in progress.  (Note that this will occur if the specified
     * collection is this list, and it's nonempty.)
     * 
     * @param index
     *            position to insert the first element, must be a valid index (0-based).
     * @param elements
     *            The specified collection, must not be {@code null}.
     * 
     * @return {@code true} if this list changed as a result of the call.
     * 
     * 
     * @exception  NullPointerException
     *             If the specified collection is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean addAll(int index, java.util.Collection<? extends Device> elements)
    {
        if (elements == null)
            throw new NullPointerException("'elements'");
        
        // An empty collection returns false before any native insert is made.
        if (elements.isEmpty())
            return false;
        
        // The index is advanced after each insert so the elements keep their iteration order.
        // Inserting [a, b] at 2 puts a at 2 and b at 3.
        for (Device element : elements)
        {
            this.add(index++, element);
        }
        
        return true;
    }
    
    /**
     * Returns {@code true} if this list contains the
     * specified element.  More formally, returns {@code true} if and only if
     * this list contains at least one element {@code e} such that
     * {@code object.equals(e)}.
     * 
     * @param object
     *            The element whose presence in this collection is to be
     *            tested, must not be {@code null}.
     * 
     * @return {@code true} if is an element of this list.
     * 
     * 
     * @exception  NullPointerException
     *             If the element is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean contains(Object object)
    {
        // Null is rejected with NullPointerException instead of being reported as absent.
        if (object == null)
            throw new NullPointerException("'object'");
        
        // The iterator reads the native list by index, so each step costs one size call and one
        // get call.
        for (Device element : this)
        {
            if (element.equals(object))
                return true;
        }
        
        return false;
    }
    
    /**
     * Returns {@code true} if this list contains all of the elements of the
     * specified collection.
     * 
     * @param objects
     *            Collection of {@link Device} items, must not be {@code null}.
     * 
     * @return {@code true} if this list contains all of the elements of the
     * specified collection.
     * 
     * 
     * @exception  NullPointerException
     *             If the collection contains one or more null elements.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean containsAll(java.util.Collection<?> objects)
    {
        // There is no null check on the collection, so a null argument fails in the for-each with
        // NullPointerException. A null element fails in contains. The loop stops at the first
        // element not found.
        for (Object object : objects)
            if (!this.contains(object))
                return false;
        
        return true;
    }
    
    /**
     * Returns {@code true} if this list contains no elements.
     * 
     * @return {@code true} if this list contains no elements.
     * 
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean isEmpty()
    {
        // Each call asks the native side for the size. No count is cached.
        return size() == 0;
    }
    
    public java.util.Iterator<Device> iterator()
    {
        return this.listIterator();
    }
    
    public java.util.ListIterator<Device> listIterator()
    {
        return this.listIterator(0);
    }
    
    public java.util.ListIterator<Device> listIterator(int index)
    {
        // The iterator works by index over size and get, so it sees changes made to the list while
        // iterating.
        return new IndexedIterator<Device>(this, index);
    }
    
    /**
     * Removes the first occurrence of the specified element from this list,
     * if it is present (optional operation).  If this list does not contain
     * the element, it is unchanged.  More formally, removes the element with
     * the lowest index {@code i} such that
     * {@code object.equals(get(i))} (if such an element exists).  Returns
     * {@code true} if this list contained the specified element (or
     * equivalently, if this list changed as a result of the call).
     * 
     * @param object
     *            Element to remove from this list, if present, must not be {@code null}.
     * 
     * @return {@code true} if this list contained the specified element.
     * 
     * 
     * @exception  NullPointerException
     *             If the specified element is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean remove(Object object)
    {
        if (object == null)
            throw new NullPointerException("'object'");
        
        // A found element is passed to remove(int), which always throws
        // UnsupportedOperationException. Only an absent element returns normally, with false.
        int index = this.indexOf(object);
        if (index < 0)
            return false;
        
        this.remove(index);
        
        return true;
    }
    
    /**
     * 
     * @param objects
     *            Collection of {@link Device} items, must not be {@code null}.
     * 
     * 
     * @exception  NullPointerException
     *             Object is null.
     * 
     */
    public boolean removeAll(java.util.Collection<?> objects)
    {
        if (objects == null)
            throw new NullPointerException("'objects'");
        
        boolean result = false;
        for (Object object : objects)
        {
            // remove is evaluated before ||, so it runs for every element even after result has
            // become true.
            result = this.remove(object) || result;
        }
        
        return result;
    }
    
    /**
     * Retains only the elements in this list that are contained in the
     * specified collection (optional operation).  In other words, removes
     * from this list all of its elements that are not contained in the
     * specified collection.
     * 
     * @param objects
     *            Objects to retain.
     * 
     * @return {@code true} if this list changed as a result of the call.
     * 
     * 
     * @exception  NullPointerException
     *             Object is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public boolean retainAll(java.util.Collection<?> objects)
    {
        if (objects == null)
            throw new NullPointerException("'objects'");
        
        boolean result = false;
        java.util.Iterator<Device> it = iterator();
        while (it.hasNext())
        {
            Device element = it.next();
            // An element missing from objects is removed through the iterator, which calls
            // remove(int) and therefore throws. This returns normally only when every element is
            // retained.
            if (!objects.contains(element))
            {
                it.remove();
                result = true;
            }
        }
        
        return result;
    }
    
    public java.util.List<Device> subList(int fromIndex, int toIndex)
    {
        // SubList takes a start and a length, not an end. subList(2, 5) passes 2 and 3.
        return new SubList<Device>(this, fromIndex, toIndex-fromIndex);
    }
    
    public Object[] toArray()
    {
        java.lang.Object[] array = new java.lang.Object[this.size()];
        
        // size() is read again on every pass, one native call each time.
        for (int i = 0; i < this.size(); i++)
        {
            array[i] = this.get(i);
        }
        
        return array;
    }
    
    public <T> T[] toArray(T[] array)
    {
        int size = this.size();
        
        // A short array is replaced by a new one of the same component type and the exact size.
        if (array.length < size)
        {
            // If array.length is lower, get type from array and create a new array with this type
            array = (T[]) java.lang.reflect.Array.newInstance(array.getClass().getComponentType(), size);
        }
        else if (array.length > size)
        {
            // A longer array gets null just after the last element so the caller can see where the
            // list ends.
            array[size] = null;
        }
        
        int i = 0;
        for (Device element : this)
        {
            // The cast is unchecked. A component type that cannot hold Device fails on the store
            // with ArrayStoreException.
            array[i] = (T) element;
            i++;
        }
        
        return array;
    }
    
    /**
     * Returns the number of elements in this list.
     * 
     * @return The number elements in this list.
     * 
     * 
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public int size()
    {
        int size = this.sizeNative(getHandle());
        // -1 is the native failure signal. Any other value is taken as the element count.
        if (size == -1)
            this.throwLastRuntimeException(false);
        
        return size;
    }
    
    public void clear()
    {
        throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
    }
    
    /**
     * Returns the index of the first occurrence of the specified element
     * in this list, or -1 if this list does not contain the element.
     * More formally, returns the lowest index {@code i} such that
     * {@code object.equals(get(i))}, or -1 if there is no such
     * index.
     * 
     * @param object
     *            The element to search for, must not be {@code null}.
     * 
     * @return The index of the found element or -1 if element not found.
     * 
     * 
     * @exception  NullPointerException
     *             If the specified element is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public int indexOf(Object object)
    {
        if (object == null)
            throw new NullPointerException("'obj'");
        
        // The scan runs from index 0 and returns the first match, so duplicates report their
        // lowest index.
        for (int i = 0; i < this.size(); i++)
        {
            if (object.equals(this.get(i)))
                return i;
        }
        
        return -1;
        
    }
    
    /**
     * Returns the index of the last occurrence of the specified element
     * in this list, or -1 if this list does not contain the element.
     * More formally, returns the highest index {@code i} such that
     * {@code object.equals(get(i))}, or -1 if there is no such
     * index.
     * 
     * @param object
     *            The element to search for, must not be {@code null}.
     * 
     * @return The index of the found element or {@code -1} if element not found.
     * 
     * 
     * @exception  NullPointerException
     *             If the specified element is null.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public int lastIndexOf(Object object)
    {
        if (object == null)
            throw new NullPointerException("'obj'");
        
        // The scan runs backwards from size() - 1. An empty list starts at -1 and returns -1 at
        // once.
        for (int i = this.size() - 1; i >= 0; i--)
        {
            if (object.equals(this.get(i)))
                return i;
        }
        
        return -1;
    }
    
    /**
     * Appending is not supported by this list.
     * 
     * @param element
     *            Element to be appended to this list.
     * 
     * 
     * @exception  UnsupportedOperationException
     *             Always, the operation is not supported.
     * 
     */
    public boolean add(Device element)
    {
        // Only add(int, Device) inserts. Appending always throws, which also makes
        // addAll(Collection) throw for non-empty input.
        throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
    }
    
    /**
     * Inserts a new element at the specified index.
     * 
     * @param index
     *            Position to insert the element, must be a valid index (0-based).
     * @param element
     *            Element to insert, must not be {@code null}.
     * 
     * 
     * @exception  IndexOutOfBoundsException
     *             If the index is out of range (<tt>index &lt; 0 || index &gt; size()</tt>).
     * @exception  UnsupportedOperationException
     *             Object is read-only and does not support inserting.
     * @exception  NullPointerException
     *             The element is {@code null}.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public void add(int index, Device element)
    {
        if (element == null)
            throw new NullPointerException("'element'");
        
        // Both the element's handle and the element object are passed to the native insert. A
        // false return raises the last native error.
        if (!insertNative(getHandle(), index, getHandle(element), element))
            this.throwLastRuntimeException(false);
    }
    
    /**
     * Get the element at a specified index.
     * 
     * @param index
     *            Index (0-based) of element, must be a valid index (0-based).
     * 
     * @return Element at the specified index position.
     * 
     * 
     * @exception  IndexOutOfBoundsException
     *             Index is out of the list bounds.
     * @exception  RuntimeException
     *             A fatal error occurred.
     * 
     */
    public Device get(int index)
    {
        // A zero handle from the native lookup is handed to createObject, which raises the last
        // native error.
        return createObject(this.getNative(getHandle(), index));
    }
    
    /**
     * Removing by index is not supported by this list.
     * 
     * @param index
     *            Position from which the element would be removed.
     * 
     * 
     * @exception  UnsupportedOperationException
     *             Always, the operation is not supported.
     * 
     */
    public Device remove(int index)
    {
        throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
    }
    
    public Device set(int index, Device element)
    {
        throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
    }
    
    protected Device createObject(long handle)
    {
        // Zero means the native lookup failed. A nonzero handle is wrapped without further checks.
        if (handle == 0)
            throwLastRuntimeException(false);
        
        return Device.createDynamicObject(handle);
        
    }
    
    
    private native int sizeNative(long handle);
    private native boolean insertNative(long handle, int index, long elementHandle, Device element);
    private native long getNative(long handle, int index);
}
