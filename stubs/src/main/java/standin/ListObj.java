// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * A list behind a handle (the natives sizeNative, getNative and insertNative of the project's
 * lists). Elements are stand-in objects, returned as their handles, or strings.
 */
public class ListObj extends Obj {

    private final List<Object> items;
    private final boolean readOnly;

    /** A list that the user fills. */
    public ListObj() {
        this(new ArrayList<>(), false);
    }

    public ListObj(List<?> items, boolean readOnly) {
        this.items = new ArrayList<>(items);
        this.readOnly = readOnly;
    }

    public synchronized List<Object> items() {
        return new ArrayList<>(items);
    }

    public synchronized int sizeNative() {
        return items.size();
    }

    public synchronized Object getNative(int index) {
        if (index < 0 || index >= items.size())
            throw new IllegalArgumentException("Index " + index + " is out of range.");
        return items.get(index);
    }

    public synchronized boolean insertNative(int index, Object element) {
        if (readOnly)
            throw new UnsupportedOperationException("The list is read-only.");
        if (index < 0 || index > items.size())
            throw new IllegalArgumentException("Index " + index + " is out of range.");
        items.add(index, element);
        return true;
    }

    public boolean insertNative(int index, long element, Object wrapper) {
        return insertNative(index, Dispatcher.object(element));
    }
}
