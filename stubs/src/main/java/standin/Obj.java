// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin;

import java.util.HashMap;
import java.util.Map;

/**
 * An object that lives behind a handle. Its plain properties, those that the natives
 * get&lt;X&gt;Native and set&lt;X&gt;Native read and write without checks, are kept in one store;
 * a subclass declares each with its default when it is made.
 */
public class Obj {

    private final Map<String, Object> properties = new HashMap<>();

    /** Declares a property and gives its value. */
    protected Obj with(String property, Object value) {
        properties.put(property, value);
        return this;
    }

    /** Reads a declared property. */
    public synchronized Object get(String property) {
        if (!properties.containsKey(property))
            throw new UnsupportedOperationException(getClass().getSimpleName() + " has no property " + property + ".");
        return properties.get(property);
    }

    /** Writes a declared property. */
    public synchronized void set(String property, Object value) {
        get(property);
        properties.put(property, value);
    }

    /** The type code that the native getType of {@link Dispatcher#caller()} expects. */
    public int getType() {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " has no type for " + Dispatcher.caller().getName() + ".");
    }

    /** Releases the object; its handle is refused from now on. */
    public boolean close() {
        Dispatcher.release(this);
        return true;
    }
}
