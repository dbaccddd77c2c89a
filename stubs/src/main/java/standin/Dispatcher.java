// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the native libraries: the C shim (src/main/c/shim.c) forwards every native method
 * of a com.obbetra class to {@link #call}. The stand-in code for a native is found by a naming
 * rule, for a native N declared in com.obbetra.P.C:
 * <ol>
 * <li>a public static method N of the class standin.P.C that takes all the native's arguments;</li>
 * <li>a public method N of the target object that takes the other arguments, where the target is
 * the object behind the first argument when it is a handle (long), or behind the receiver's
 * {@code _handle} field (the older APIs);</li>
 * <li>generic natives: {@code get<X>[Native]} and {@code set<X>[Native]} read and write the
 * property X of the target ({@link Obj}); a static {@code new*} native returning a handle calls the
 * constructor of standin.P.C that takes its arguments.</li>
 * </ol>
 * A parameter of a stand-in method whose type is an {@link Obj} receives the object behind the
 * handle (null for 0); a result that is an object is returned as its handle where the native
 * returns a long. An exception becomes this thread's last error (see {@link Failure#codeOf}) and
 * the native returns 0, null or false (-1 for sizes).
 */
public final class Dispatcher {

    private Dispatcher() {
    }

    /** The native being served on this thread and its receiver. */
    private record Call(Method method, Object receiver) {
    }

    private static final ThreadLocal<Call> current = new ThreadLocal<>();
    private static final ThreadLocal<Object[]> lastError = ThreadLocal.withInitial(() -> new Object[] { 0, null });
    private static final Map<Method, Target> targets = new ConcurrentHashMap<>();

    /** The code found for one native. */
    private interface Target {
        Object invoke(Object receiver, Object[] args) throws Exception;
    }

    /**
     * Serves one native call.
     *
     * @param method the native method
     * @param receiver the object it is called on, or its class for a static native
     * @param args the arguments, primitives boxed
     * @return the result, boxed for a primitive return type
     */
    public static Object call(Method method, Object receiver, Object[] args) {
        if (!method.getName().startsWith("getLastError"))
            setLastError(0, null);
        Call saved = current.get();
        current.set(new Call(method, receiver));
        try {
            Target target = targets.computeIfAbsent(method, Dispatcher::find);
            return result(method.getReturnType(), target.invoke(receiver, args));
        } catch (Exception e) {
            Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
            if (cause instanceof Error)
                throw (Error) cause;
            setLastError(Failure.codeOf(cause), String.valueOf(cause.getMessage()));
            return failure(method);
        } finally {
            current.set(saved);
        }
    }

    /** The class that declares the native being served, e.g. to pick the type code it asks for. */
    public static Class<?> caller() {
        return current.get().method().getDeclaringClass();
    }

    /** The receiver of the native being served: the wrapper object, or its class. */
    public static Object self() {
        return current.get().receiver();
    }

    /** The class loader of the project classes. */
    public static ClassLoader loader() {
        Call call = current.get();
        return call != null ? call.method().getDeclaringClass().getClassLoader() : Thread.currentThread().getContextClassLoader();
    }

    public static int lastErrorCode() {
        return (Integer) lastError.get()[0];
    }

    public static String lastErrorMessage() {
        return (String) lastError.get()[1];
    }

    public static void setLastError(int code, String message) {
        Object[] error = lastError.get();
        error[0] = code;
        error[1] = message;
    }

    // Handles

    private static final Map<Long, Object> objects = new ConcurrentHashMap<>();
    private static final Map<Object, Long> handles = new IdentityHashMap<>();
    private static long nextHandle;

    /** The handle of an object, the same one every time; 0 for null. */
    public static synchronized long handle(Object object) {
        if (object == null)
            return 0;
        Long handle = handles.get(object);
        if (handle == null) {
            handle = ++nextHandle;
            handles.put(object, handle);
            objects.put(handle, object);
        }
        return handle;
    }

    /** The object behind a handle; null for 0. A released or unknown handle is an illegal state. */
    public static Object object(long handle) {
        if (handle == 0)
            return null;
        Object object = objects.get(handle);
        if (object == null)
            throw new IllegalStateException("The object has already been closed.");
        return object;
    }

    /** Forgets an object: its handle is refused from now on. */
    public static synchronized void release(Object object) {
        Long handle = handles.remove(object);
        if (handle != null)
            objects.remove(handle);
    }

    // Lookup

    private static Target find(Method method) {
        String name = method.getName();
        Class<?>[] types = method.getParameterTypes();
        Class<?> standIn = standInClass(method.getDeclaringClass());
        if (standIn != null) {
            Method staticMethod = (Method) best(standIn.getMethods(), name, types, 0, true);
            if (staticMethod != null)
                return (receiver, args) -> staticMethod.invoke(null, arguments(staticMethod, args, 0));
        }
        boolean byHandle = types.length > 0 && types[0] == long.class;
        Field handleField = handleField(method.getDeclaringClass());
        if (!byHandle && handleField == null) {
            if (standIn != null && name.startsWith("new") && long.class == method.getReturnType()) {
                Constructor<?> constructor = (Constructor<?>) best(standIn.getConstructors(), null, types, 0, false);
                if (constructor != null)
                    return (receiver, args) -> constructor.newInstance(arguments(constructor, args, 0));
            }
            return unsupported(method);
        }
        int offset = byHandle ? 1 : 0;
        Map<Class<?>, Method> instanceMethods = new ConcurrentHashMap<>();
        return (receiver, args) -> {
            long handle = byHandle ? (Long) args[0] : handleField.getLong(receiver);
            if (handle == 0 && name.equals("close"))
                return true;
            Object target = object(handle);
            if (target == null)
                throw new IllegalStateException("The object has already been closed.");
            Method instanceMethod = instanceMethods.computeIfAbsent(target.getClass(),
                    type -> (Method) best(type.getMethods(), name, types, offset, false));
            if (instanceMethod != null)
                return instanceMethod.invoke(target, arguments(instanceMethod, args, offset));
            if (target instanceof Obj && types.length - offset == 0 && name.startsWith("get"))
                return ((Obj) target).get(property(name));
            if (target instanceof Obj && types.length - offset == 1 && name.startsWith("set")) {
                ((Obj) target).set(property(name), args[offset]);
                return true;
            }
            return unsupported(method).invoke(receiver, args);
        };
    }

    private static Target unsupported(Method method) {
        return (receiver, args) -> {
            throw new UnsupportedOperationException("The stand-in does not implement " + method);
        };
    }

    /** get/set + X + optional "Native" gives the property X. */
    private static String property(String name) {
        String property = name.substring(3);
        return property.endsWith("Native") ? property.substring(0, property.length() - 6) : property;
    }

    private static Class<?> standInClass(Class<?> project) {
        try {
            return Class.forName("standin." + project.getName().substring("com.obbetra.".length()), true,
                    Dispatcher.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static Field handleField(Class<?> type) {
        for (; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField("_handle");
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Picks the method (or constructor) that takes the native's parameters from {@code offset} on,
     * the one with most exact parameter types where several do.
     */
    private static Executable best(Executable[] candidates, String name, Class<?>[] types, int offset, boolean isStatic) {
        Executable best = null;
        int bestScore = -1;
        for (Executable candidate : candidates) {
            if ((name != null && !candidate.getName().equals(name))
                    || (candidate instanceof Method && Modifier.isStatic(candidate.getModifiers()) != isStatic)
                    || candidate.getParameterCount() != types.length - offset)
                continue;
            int score = 0;
            Class<?>[] parameters = candidate.getParameterTypes();
            for (int i = 0; i < parameters.length && score >= 0; i++) {
                int match = match(types[i + offset], parameters[i]);
                score = match < 0 ? -1 : score + match;
            }
            if (score > bestScore) {
                best = candidate;
                bestScore = score;
            }
        }
        return best;
    }

    private static int match(Class<?> nativeType, Class<?> parameter) {
        if (parameter == nativeType || parameter == box(nativeType))
            return 2;
        if (nativeType == long.class && Obj.class.isAssignableFrom(parameter))
            return 1;
        return parameter == Object.class ? 0 : -1;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive())
            return type;
        return java.lang.invoke.MethodType.methodType(type).wrap().returnType();
    }

    /** Converts the native's arguments from {@code offset} on for the stand-in's parameters. */
    private static Object[] arguments(Executable executable, Object[] args, int offset) {
        Class<?>[] parameters = executable.getParameterTypes();
        Object[] converted = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Object arg = args[i + offset];
            if (Obj.class.isAssignableFrom(parameters[i]) && arg instanceof Long) {
                arg = object((Long) arg);
                if (arg != null && !parameters[i].isInstance(arg))
                    throw new IllegalArgumentException("The object is not of type " + parameters[i].getSimpleName() + ".");
            }
            converted[i] = arg;
        }
        return converted;
    }

    /** Converts a stand-in's result for the native's return type. */
    private static Object result(Class<?> type, Object result) {
        if (type == void.class)
            return null;
        if (type == long.class && result != null && !(result instanceof Number))
            return handle(result);
        if (result instanceof Number && (type.isPrimitive() || Number.class.isAssignableFrom(type))) {
            Number number = (Number) result;
            switch (box(type).getSimpleName()) {
            case "Integer": return number.intValue();
            case "Long": return number.longValue();
            case "Double": return number.doubleValue();
            case "Float": return number.floatValue();
            case "Short": return number.shortValue();
            case "Byte": return number.byteValue();
            default: break;
            }
        }
        if (result == null)
            return type.isPrimitive() ? zero(type) : null;
        if (!box(type).isInstance(result))
            throw new IllegalStateException("The stand-in returned " + result.getClass().getName() + " for " + type.getName() + ".");
        return result;
    }

    private static Object failure(Method method) {
        Class<?> type = method.getReturnType();
        if (type == int.class && method.getName().startsWith("size"))
            return -1;
        return type.isPrimitive() && type != void.class ? zero(type) : null;
    }

    private static Object zero(Class<?> type) {
        if (type == boolean.class)
            return false;
        if (type == char.class)
            return (char) 0;
        return result(type, 0);
    }
}
