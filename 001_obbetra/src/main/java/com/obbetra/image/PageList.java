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

  /**
   * A view over a native page list. size and get call native code on every use, so each loop reads
   * the current native state.
   */
  protected PageList(long handle) {
    super(handle);
  }

  public static PageList createDynamicObject(long handle) {
    return new PageList(handle);
  }

  public boolean addAll(Collection<? extends Page> objects) {
    if (objects == null)
      throw new NullPointerException("'elements'");
    if (objects.isEmpty())
      return false;
    for (Page obj: objects)
      add(obj);
    return true;
  }

  public boolean addAll(int index, Collection<? extends Page> objects) {
    if (objects == null)
      throw new NullPointerException("'elements'");
    if (objects.isEmpty())
      return false;
    // The index advances after each insert to keep the collection's order. Inserting [a, b] at 2
    // puts a at 2 and b at 3.
    for (Page obj: objects)
      add(index++, obj);
    return true;
  }

  public boolean contains(Object obj) {
    // Null is rejected with NullPointerException instead of returning false.
    if (obj == null)
      throw new NullPointerException("'object'");
    for (Page ob: this)
      if (ob.equals(obj))
        return true;
    return false;
  }

  public boolean containsAll(Collection<?> objects) {
    for (Object obj: objects)
      if (!contains(obj))
        return false;
    return true;
  }

  public boolean isEmpty() {
    return size() == 0;
  }

  public Iterator<Page> iterator() {
    return listIterator();
  }

  public ListIterator<Page> listIterator() {
    return listIterator(0);
  }

  public ListIterator<Page> listIterator(int index) {
    return new IndexedIterator<Page>(this, index);
  }

  public boolean remove(Object obj) {
    if (obj == null)
      throw new NullPointerException("'object'");
    int index = indexOf(obj);
    if (index < 0)
      return false;
    remove(index);
    return true;
  }

  public boolean removeAll(Collection<?> objects) {
    if (objects == null)
      throw new NullPointerException("'objects'");
    boolean result = false;
    for (Object obj: objects)
      result = remove(obj) || result;
    return result;
  }

  public boolean retainAll(Collection<?> objects) {
    if (objects == null)
      throw new NullPointerException("'objects'");
    boolean result = false;
    for (Iterator<Page> it = iterator(); it.hasNext();) {
      Object obj = it.next();
      if (!objects.contains(obj)) {
        it.remove();
        result = true;
      }
    }
    return result;
  }

  public List<Page> subList(int start, int end) {
    // Takes an end index, but SubList stores a length. subList(2, 5) views 3 elements starting at
    // index 2.
    return new SubList<Page>(this, start, end - start);
  }

  public Object[] toArray() {
    Object[] ret = new Object[size()];
    for (int i = 0; i < size(); i++)
      ret[i] = get(i);
    return ret;
  }

  @SuppressWarnings("unchecked")
  public <T> T[] toArray(T[] obj) {
    int size = size();
    // An array that is too small is replaced by a new one of the same component type. A larger one
    // gets null just after the last element: for size 3 and length 5, obj[3] is null.
    if (obj.length < size)
      obj = (T[])Array.newInstance(obj.getClass().getComponentType(), size);
    else if (obj.length > size)
      obj[size] = null;
    int i = 0;
    for (Iterator<Page> it = iterator(); it.hasNext(); i++)
      obj[i] = (T)it.next();
    return obj;
  }

  public int size() {
    int ret = sizeNative(getHandle());
    // -1 marks a native failure, and the last native error is rethrown.
    if (ret == -1)
      throwLastRuntimeException(false);
    return ret;
  }

  public void clear() {
    throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
  }

  public int indexOf(Object obj) {
    if (obj == null)
      throw new NullPointerException("'obj'");
    for (int i = 0; i < size(); i++)
      if (obj.equals(get(i)))
        return i;
    return -1;
  }

  public int lastIndexOf(Object obj) {
    if (obj == null)
      throw new NullPointerException("'obj'");
    for (int i = size()-1; i >= 0; i--)
      if (obj.equals(get(i)))
        return i;
    return -1;
  }

  public boolean add(Page obj) {
    throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
  }

  public void add(int index, Page element) {
    if (element == null)
      throw new NullPointerException("'element'");
    // Passes both the element's native handle and the Java object to the native insert.
    if (!insertNative(getHandle(), index, getHandle(element), element))
      throwLastRuntimeException(false);
  }

  public Page get(int index) {
    long __result = getNative(getHandle(), index);
    return createObject(__result);
  }

  public Page remove(int index) {
    throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
  }

  public Page set(int index, Page value) {
    throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
  }

  protected Page createObject(long handle) {
    // A zero handle from getNative means the lookup failed. The native error is rethrown rather
    // than wrapping 0 in a Page.
    if (handle == 0)
      throwLastRuntimeException(false);
    return Page.createDynamicObject(handle);
  }

  private native int sizeNative(long obj);

  private native boolean insertNative(long __this, int index, long element_obj, Page element);
  private native long getNative(long __this, int index);
}
