/*
 * Looks up fields and methods by name, walking from the object's runtime class up through its
 * superclasses and making each match accessible. The third helper rewrites an object array field
 * so that extra elements come first.
 */
package com.melvatia.sdk;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

public class ReflectionUtils {
    public static Field findField(Object object, String name) throws NoSuchFieldException {
        // The first class declaring the name wins, so a subclass field shadows a same-named
        // superclass field; private fields of ancestors are found too.
        for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(name);
                if (!field.isAccessible()) {
                    field.setAccessible(true);
                }
                return field;
            } catch (NoSuchFieldException ex) {
            }
        }
        throw new NoSuchFieldException("Field " + name + " not found in " + object.getClass());
    }

    public static Method findMethod(Object object, String name, Class<?>... parameterTypes) {
        try {
            for (Class<?> clazz = object.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
                try {
                    // Parameter types must match the declared signature exactly.
                    Method method = clazz.getDeclaredMethod(name, parameterTypes);
                    if (!method.isAccessible()) {
                        method.setAccessible(true);
                    }
                    return method;
                } catch (NoSuchMethodException ex) {
                }
            }
            // This and any other failure, including one from setAccessible, reaches the caller
            // unchecked through sneakyThrow although it is not declared.
            throw new NoSuchMethodException("Method " + name + " with parameters '" + Arrays.toString(parameterTypes) + "' not found in " + object.getClass());
        } catch (Throwable thrown) {
            // sneakyThrow never returns; its RuntimeException return type only lets this line use
            // throw.
            throw ReflectionUtils.<RuntimeException>sneakyThrow(thrown);
        }
    }

    public static void prependToArrayField(Object obj, String fieldName, Object[] data) throws IllegalAccessException, NoSuchFieldException {
        Field field = findField(obj, fieldName);
        Object[] current = (Object[]) field.get(obj);
        // The new array takes the current array's component type, so data elements of another type
        // make arraycopy throw ArrayStoreException.
        Object[] merged = (Object[]) Array.newInstance(current.getClass().getComponentType(), current.length + data.length);
        System.arraycopy(data, 0, merged, 0, data.length);
        // Data goes first: current [c1, c2] with data [d1] becomes [d1, c1, c2].
        System.arraycopy(current, 0, merged, data.length, current.length);
        field.set(obj, merged);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
