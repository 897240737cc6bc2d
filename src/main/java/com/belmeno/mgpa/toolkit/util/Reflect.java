package com.belmeno.mgpa.toolkit.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;

/**
 * Reflection by name: onClass/on wrap a class or an object, call and field give the result wrapped
 * again, get unwraps it, as makes a proxy that forwards each call to the method of the same name
 * and arity. Failures throw RuntimeException.
 */
public class Reflect {
    private final Object object;
    private final boolean isClass;

    private Reflect(Object object, boolean isClass) {
        this.object = object;
        this.isClass = isClass;
    }

    public static Reflect onClass(String name) {
        try {
            return onClass(Class.forName(name));
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static Reflect onClass(Class<?> clazz) {
        return new Reflect(clazz, true);
    }

    public static Reflect on(Object object) {
        return new Reflect(object, false);
    }

    private Class<?> type() {
        return isClass ? (Class<?>) object : object.getClass();
    }

    @SuppressWarnings("unchecked")
    public <T> T get() {
        return (T) object;
    }

    public Reflect call(String name, Object... args) {
        Object[] values = args == null ? new Object[0] : args;
        Method method = findMethod(type(), name, values, true);
        try {
            Object target = Modifier.isStatic(method.getModifiers()) ? null : object;
            return on(method.invoke(target, values));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public Reflect field(String name) {
        for (Class<?> c = type(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return on(f.get(Modifier.isStatic(f.getModifiers()) ? null : object));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        }
        throw new RuntimeException("no field " + name + " in " + type().getName());
    }

    @SuppressWarnings("unchecked")
    public <P> P as(Class<P> proxyType) {
        return (P) Proxy.newProxyInstance(proxyType.getClassLoader(), new Class<?>[]{proxyType},
                (proxy, method, args) -> {
                    Object[] values = args == null ? new Object[0] : args;
                    Method target = findMethod(type(), method.getName(), values, false);
                    return target.invoke(isClass ? null : object, values);
                });
    }

    private static Method findMethod(Class<?> type, String name, Object[] args, boolean matchTypes) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.length
                        && (!matchTypes || accepts(m.getParameterTypes(), args))) {
                    m.setAccessible(true);
                    return m;
                }
            }
        }
        throw new RuntimeException("no method " + name + " in " + type.getName());
    }

    private static boolean accepts(Class<?>[] types, Object[] args) {
        for (int i = 0; i < types.length; i++) {
            if (args[i] == null ? types[i].isPrimitive() : !box(types[i]).isInstance(args[i])) {
                return false;
            }
        }
        return true;
    }

    private static Class<?> box(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        if (type == byte.class) return Byte.class;
        return Character.class;
    }
}
