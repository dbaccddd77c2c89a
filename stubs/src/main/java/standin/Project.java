// Part of the stand-in for the native libraries (stubs/), not of the SDK.
package standin;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reaches the project's objects by reflection, as a native library reaches them through JNI: the
 * caller's com.obbetra.sys.Stream, value objects and enums that the natives return, listeners'
 * handler methods and the fields of the older APIs.
 */
public final class Project {

    private Project() {
    }

    /** A project class, from the loader of the project code being served. */
    public static Class<?> type(String name) {
        try {
            return Class.forName(name, true, Dispatcher.loader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Builds a project object with the constructor that takes these arguments. */
    public static Object make(String className, Object... args) {
        for (Constructor<?> constructor : type(className).getDeclaredConstructors()) {
            if (accepts(constructor.getParameterTypes(), args)) {
                try {
                    constructor.setAccessible(true);
                    return constructor.newInstance(args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalStateException("No constructor of " + className + " takes these arguments.");
    }

    /** The constant of a project enum with this value, by its fromValue(int). */
    public static Object enumValue(String className, int value) {
        return invoke(null, type(className), "fromValue", value);
    }

    /**
     * Calls a method of a project object (a listener's handler, a stream) by name; what the method
     * throws is thrown.
     */
    public static Object invoke(Object target, String method, Object... args) {
        return invoke(target, target.getClass(), method, args);
    }

    private static Object invoke(Object target, Class<?> type, String name, Object... args) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), args)) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                                : new Failure(Failure.codeOf(e.getCause()), e.getCause().getMessage(), e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalStateException("No method " + name + " of " + type.getName() + " takes these arguments.");
    }

    private static boolean accepts(Class<?>[] parameters, Object[] args) {
        if (parameters.length != args.length)
            return false;
        for (int i = 0; i < args.length; i++) {
            Class<?> type = parameters[i].isPrimitive()
                    ? java.lang.invoke.MethodType.methodType(parameters[i]).wrap().returnType() : parameters[i];
            if (args[i] == null ? parameters[i].isPrimitive() : !type.isInstance(args[i]))
                return false;
        }
        return true;
    }

    /** Reads a field of a project object, e.g. the _handle of an older API. */
    public static Object field(Object target, String name) {
        try {
            return declaredField(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a field of a project object. */
    public static void setField(Object target, String name, Object value) {
        try {
            declaredField(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field declaredField(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalStateException("No field " + name + " in " + target.getClass().getName() + ".");
    }

    /** Reads the whole content of the caller's com.obbetra.sys.Stream, from offset 0. */
    public static byte[] read(Object stream) {
        if (stream == null)
            throw new IllegalArgumentException("The stream must not be null.");
        long length = ((Number) invoke(stream, "getLength")).longValue();
        invoke(stream, "seek", 0L);
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) Math.max(0, Math.min(length, Integer.MAX_VALUE - 8)));
        byte[] buffer = new byte[65536];
        int count;
        while ((count = (Integer) invoke(stream, "read", buffer, 0, buffer.length)) > 0)
            out.write(buffer, 0, count);
        return out.toByteArray();
    }

    /** Writes bytes to the caller's com.obbetra.sys.Stream at its current position. */
    public static void write(Object stream, byte[] data) {
        if (stream == null)
            throw new IllegalArgumentException("The stream must not be null.");
        invoke(stream, "write", data, 0, data.length);
    }
}
