/*
 * Shows a live window of size elements of a parent list, starting at startIndex, by shifting each
 * index by that offset. Adds and removes pass through to the parent and update the locally kept
 * size, which changes made directly on the parent do not update.
 */
package com.obbetra.crypto.providers.pkcs11;

import java.util.AbstractList;
import java.util.List;

class SubList<E> extends AbstractList<E> {
	SubList(List<E> parent, int startIndex, int size) {
		this.parent = parent;
		this.startIndex = startIndex;
		this.size = size;
	}

	private List<E> parent;
	private int startIndex;
	private int size;

	@Override
	public E get(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException();
		}
		return parent.get(index + startIndex);
	}

	@Override
	public int size() {
		return size;
	}

	@Override
	public void add(int index, E element) {
		// Index equal to size is allowed, so with startIndex 2 and size 3, add(3, x) inserts at
		// parent index 5, just after the window's end.
		if (index < 0 || index > size) {
			throw new IndexOutOfBoundsException();
		}
		parent.add(index + startIndex, element);
		size++;
	}

	@Override
	public E remove(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException();
		}
		E result = parent.remove(index + startIndex);
		size--;
		return result;
	}
}
