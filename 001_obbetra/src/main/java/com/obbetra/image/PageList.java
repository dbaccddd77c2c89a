/*
 * Exposes a native page collection as a java.util.List. Only size, get and insertion at an index
 * reach native code, and every search, iteration, sublist and array method is built on those, so
 * each loop step costs native calls. add(Page), clear, remove(int) and set throw
 * UnsupportedOperationException. As a result, addAll(Collection) with elements, remove(Object),
 * removeAll, retainAll and iterator removal also throw once they reach an element to change.
 */
package com.obbetra.image;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List implementation for {@link com.obbetra.image.Page}.
 */
public class PageList extends NativeObject implements List<Page> {

  protected PageList(long handle) {
    super(handle);
  }

  public static PageList createDynamicObject(long handle) {
    return new PageList(handle);
  }

  /**
   * Each element goes to add(Page), which throws, so only an empty collection returns normally,
   * with false.
   */
  public boolean addAll(Collection<? extends Page> elements) {
    if (elements == null)
      throw new NullPointerException("'elements'");
    if (elements.isEmpty())
      return false;
    for (Page element: elements)
      add(element);
    return true;
  }

  public boolean addAll(int index, Collection<? extends Page> elements) {
    if (elements == null)
      throw new NullPointerException("'elements'");
    if (elements.isEmpty())
      return false;
    // index++ keeps the given order: inserting [a, b] at 2 puts a at 2 and b at 3.
    for (Page element: elements)
      add(index++, element);
    return true;
  }

  /**
   * A null argument throws rather than returning false; each page is fetched and compared with
   * Page.equals.
   */
  public boolean contains(Object object) {
    if (object == null)
      throw new NullPointerException("'object'");
    for (Page element: this)
      if (element.equals(object))
        return true;
    return false;
  }

  public boolean containsAll(Collection<?> collection) {
    for (Object object: collection)
      if (!contains(object))
        return false;
    return true;
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  /**
   * Iteration uses IndexedIterator, so hasNext calls size and next calls get on every step.
   */
  public Iterator<Page> iterator() {
    return listIterator();
  }

  public ListIterator<Page> listIterator() {
    return listIterator(0);
  }

  public ListIterator<Page> listIterator(int index) {
    return new IndexedIterator<Page>(this, index);
  }

  public boolean remove(Object object) {
    if (object == null)
      throw new NullPointerException("'object'");
    int index = indexOf(object);
    if (index < 0)
      return false;
    remove(index);
    return true;
  }

  public boolean removeAll(Collection<?> objects) {
    if (objects == null)
      throw new NullPointerException("'objects'");
    boolean result = false;
    for (Object object: objects)
      result = remove(object) || result;
    return result;
  }

  public boolean retainAll(Collection<?> objects) {
    if (objects == null)
      throw new NullPointerException("'objects'");
    boolean result = false;
    for (Iterator<Page> it = iterator(); it.hasNext();) {
      Object element = it.next();
      if (!objects.contains(element)) {
        it.remove();
        result = true;
      }
    }
    return result;
  }

  public List<Page> subList(int fromIndex, int toIndex) {
    // SubList takes a start and a length: subList(2, 5) views three pages starting at index 2. No
    // range check is made here.
    return new SubList<Page>(this, fromIndex, toIndex - fromIndex);
  }

  public Object[] toArray() {
    Object[] array = new Object[size()];
    // size() is re-read on each pass, adding one native call per element.
    for (int i = 0; i < size(); i++)
      array[i] = get(i);
    return array;
  }

  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] array) {
    int size = size();
    // An array that is too small is replaced by a new one of the same component type. A larger one
    // gets null just after the last element: for size 3 and length 5, array[3] is null.
    if (array.length < size)
      array = (T[])Array.newInstance(array.getClass().getComponentType(), size);
    else if (array.length > size)
      array[size] = null;
    int i = 0;
    for (Iterator<Page> it = iterator(); it.hasNext(); i++)
      array[i] = (T)it.next();
    return array;
  }

  public int size() {
    int size = sizeNative(getHandle());
    // A result of -1 from native code signals failure.
    if (size == -1)
      throwLastRuntimeException(false);
    return size;
  }

  public void clear() {
    throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
  }

  public int indexOf(Object object) {
    if (object == null)
      throw new NullPointerException("'obj'");
    for (int i = 0; i < size(); i++)
      if (object.equals(get(i)))
        return i;
    return -1;
  }

  public int lastIndexOf(Object object) {
    if (object == null)
      throw new NullPointerException("'obj'");
    for (int i = size()-1; i >= 0; i--)
      if (object.equals(get(i)))
        return i;
    return -1;
  }

  public boolean add(Page element) {
    throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
  }

  public void add(int index, Page element) {
    if (element == null)
      throw new NullPointerException("'element'");
    // Both the native handle and the Page object are passed to the native insert; false signals
    // failure.
    if (!insertNative(getHandle(), index, getHandle(element), element))
      throwLastRuntimeException(false);
  }

  /**
   * No Java-side range check is made; createObject turns a zero handle from native code into an
   * error.
   */
  public Page get(int index) {
    return createObject(getNative(getHandle(), index));
  }

  public Page remove(int index) {
    throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
  }

  public Page set(int index, Page element) {
    throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
  }

  protected Page createObject(long handle) {
    if (handle == 0)
      throwLastRuntimeException(false);
    return Page.createDynamicObject(handle);
  }

  private native int sizeNative(long handle);

  private native boolean insertNative(long handle, int index, long elementHandle, Page element);
  private native long getNative(long handle, int index);
}
