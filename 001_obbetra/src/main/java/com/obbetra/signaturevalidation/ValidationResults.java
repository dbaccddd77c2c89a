/*
 * Exposes a native list of validation results through the java.util.List interface, with the list
 * held behind a handle. Reads go through size() and get(int), which call into native code on each
 * access. get wraps each non-zero handle in a new ValidationResult object. Searching, iteration,
 * array copying and bulk operations are built only on these calls and on add(int, ...), so they
 * cost one native call per element visited.
 */
package com.obbetra.signaturevalidation;

import com.obbetra.internal.NativeObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * List of the validation results.
 */
public class ValidationResults extends NativeObject implements List<ValidationResult> {
	protected ValidationResults(long handle) {
		super(handle);
	}

	public static ValidationResults createDynamicObject(long handle) {
		return new ValidationResults(handle);
	}

	@Override
	public boolean addAll(Collection<? extends ValidationResult> elements) {
		if (elements == null)
			throw new NullPointerException("'elements'");
		if (elements.isEmpty())
			return false;
		for (ValidationResult element : elements) {
			this.add(element);
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends ValidationResult> elements) {
		if (elements == null)
			throw new NullPointerException("'elements'");
		if (elements.isEmpty())
			return false;
		for (ValidationResult element : elements) {
			this.add(index, element);
			index++;
		}
		return true;
	}

	@Override
	public boolean contains(Object object) {
		if (object == null)
			throw new NullPointerException("'object'");
		// The for-each loop walks the list through iterator(), which goes to listIterator(0) and
		// so to an IndexedIterator starting at the first element.
		for (ValidationResult validationResult : this) {
			if (validationResult.equals(object))
				return true;
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> objects) {
		for (Object object : objects) {
			if (!this.contains(object))
				return false;
		}
		return true;
	}

	@Override
	public boolean isEmpty() {
		return (this.size() == 0);
	}

	@Override
	public Iterator<ValidationResult> iterator() {
		return this.listIterator();
	}

	@Override
	public ListIterator<ValidationResult> listIterator() {
		return this.listIterator(0);
	}

	@Override
	public ListIterator<ValidationResult> listIterator(int index) {
		return new IndexedIterator<ValidationResult>(this, index);
	}

	@Override
	public boolean remove(Object object) {
		if (object == null)
			throw new NullPointerException("'object'");
		int index = this.indexOf(object);
		if (index < 0)
			return false;
		this.remove(index);
		return true;
	}

	@Override
	public boolean removeAll(Collection<?> objects) {
		if (objects == null)
			throw new NullPointerException("'objects'");
		boolean retValue = false;
		for (Object object : objects) {
			// The remove call comes first so that it runs for every object, even after retValue
			// has become true.
			retValue = this.remove(object) || retValue;
		}
		return retValue;
	}

	@Override
	public boolean retainAll(Collection<?> objects) {
		if (objects == null)
			throw new NullPointerException("'objects'");
		boolean retValue = false;
		// An element is dropped only if the given collection does not contain it, and the result
		// reports whether anything was dropped.
		for (Iterator<ValidationResult> iter = this.iterator(); iter.hasNext();) {
			if (!objects.contains(iter.next())) {
				iter.remove();
				retValue = true;
			}
		}
		return retValue;
	}

	@Override
	public List<ValidationResult> subList(int fromIndex, int toIndex) {
		// SubList takes a start and a length, not an end index: fromIndex 2 and toIndex 5 give a
		// view of length 3.
		return new SubList<ValidationResult>(this, fromIndex, toIndex - fromIndex);
	}

	@Override
	public Object[] toArray() {
		Object[] retValue = new Object[this.size()];
		for (int i = 0; i < this.size(); i++) {
			retValue[i] = this.get(i);
		}
		return retValue;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T[] toArray(T[] a) {
		int size = this.size();
		if (a.length < size) {
			// A new array of the caller's component type is made when the given one is too short,
			// as the List contract asks.
			a = (T[]) Array.newInstance(a.getClass().getComponentType(), size);
		} else {
			if (a.length > size) {
				// One slot past the last element is set to null to mark where the list ends: a
				// length-5 array with 3 results gets a[3] = null.
				a[size] = null;
			}
		}
		int offset = 0;
		Iterator<ValidationResult> iterator = this.iterator();
		while (iterator.hasNext()) {
			a[offset++] = (T) iterator.next();
		}
		return a;
	}

	/**
	 * Returns the number of validation results.
	 */
	@Override
	public int size() {
		int retValue = this.sizeNative(this.getHandle());
		// The native side reports failure as -1, so any other value, including 0, is a real count.
		if (retValue == -1) {
			this.throwLastRuntimeException(false);
		}
		return retValue;
	}

	private native int sizeNative(long handle);

	@Override
	public void clear() {
		throw new UnsupportedOperationException("Method 'clear' is not supported by this class.");
	}

	@Override
	public int indexOf(Object object) {
		if (object == null)
			throw new NullPointerException("'obj'");
		// Each pass calls size() and get(i) again, so every step crosses into native code.
		for (int i = 0; i < this.size(); i++) {
			if (object.equals(this.get(i)))
				return i;
		}
		return -1;
	}

	@Override
	public int lastIndexOf(Object object) {
		if (object == null)
			throw new NullPointerException("'obj'");
		// The scan runs backwards so the first match found is the highest index.
		for (int i = this.size() - 1; i >= 0; i--) {
			if (object.equals(this.get(i)))
				return i;
		}
		return -1;
	}

	@Override
	public boolean add(ValidationResult element) {
		throw new UnsupportedOperationException("Method 'add' is not supported by this class.");
	}

	@Override
	public void add(int index, ValidationResult element) {
		if (element == null)
			throw new NullPointerException("'element'");
		// The native insert gets both the element's handle and the Java object, and a false result
		// means it failed.
		if (!this.insertNative(this.getHandle(), index, this.getHandle(element), element)) {
			this.throwLastRuntimeException(false);
		}
	}

	private native boolean insertNative(long handle, int index, long elementHandle, ValidationResult element);

	@Override
	public ValidationResult get(int index) {
		return this.createObject(this.getNative(this.getHandle(), index));
	}

	private native long getNative(long handle, int index);

	@Override
	public ValidationResult remove(int index) {
		throw new UnsupportedOperationException("Method 'remove' is not supported by this class.");
	}

	@Override
	public ValidationResult set(int index, ValidationResult element) {
		throw new UnsupportedOperationException("Method 'set' is not supported by this class.");
	}

	/**
	 * Creates an object for the specified handle. <br>
	 * <br>
	 * Throws an exception if handle is <c>0</c>.
	 * 
	 * @param handle
	 *            The handle.
	 */
	protected ValidationResult createObject(long handle) {
		// A zero handle from getNative means the lookup failed, for example from a bad index, so
		// the last native error is raised instead of wrapping it.
		if (handle == 0) {
			this.throwLastRuntimeException(false);
		}
		return ValidationResult.createDynamicObject(handle);
	}

}
