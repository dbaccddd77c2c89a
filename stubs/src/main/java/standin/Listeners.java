// Part of the stand-in for the native library (stubs/), not of the SDK.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The listener bridges registered with one object (add*HandlerNative / remove*HandlerNative), by
 * the nonzero context that registration returns.
 */
public final class Listeners {

    private static final AtomicLong contexts = new AtomicLong();
    private final Map<Long, Object> bridges = new LinkedHashMap<>();

    public synchronized long add(Object bridge) {
        long context = contexts.incrementAndGet();
        bridges.put(context, bridge);
        return context;
    }

    /** @throws Failure 5 for a context that is not registered */
    public synchronized boolean remove(long context) {
        if (bridges.remove(context) == null)
            throw new Failure(Failure.NOT_FOUND, "No listener is registered with this context.");
        return true;
    }

    /** Calls a handler of every bridge, on this thread; what a handler throws is ignored. */
    public void call(String handler, Object... args) {
        List<Object> targets;
        synchronized (this) {
            targets = new ArrayList<>(bridges.values());
        }
        for (Object bridge : targets) {
            try {
                Project.invoke(bridge, handler, args);
            } catch (RuntimeException e) {
                // a listener's failure does not stop the operation
            }
        }
    }
}
