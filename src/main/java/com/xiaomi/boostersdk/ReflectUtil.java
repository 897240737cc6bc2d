/*
 * Wraps Java reflection so callers can invoke declared methods and read or write declared fields
 * by name, either on an instance or, for statics, on a class. Every helper looks the member up
 * with getDeclaredMethod or getDeclaredField, calls setAccessible(true) so private members can be
 * reached, then invokes, gets or sets it. The typed overloads only cast the result to T, and every
 * reflection exception propagates unchanged to the caller.
 */
package com.xiaomi.boostersdk;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
    public static <T> T callObjectMethod(Object obj, Class<T> returnType, String methodName, Class<?>[] argsTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // getDeclaredMethod searches only the runtime class of obj, not its superclasses, so an
        // inherited method throws NoSuchMethodException here; argsTypes must match the declared
        // parameter types exactly.
        Method method = obj.getClass().getDeclaredMethod(methodName, argsTypes);
        method.setAccessible(true);
        // The cast to T is unchecked and returnType is never consulted, so a mismatch shows up as
        // a ClassCastException where the caller uses the result; primitive results come back
        // boxed.
        return (T) method.invoke(obj, args);
    }

    public static <T> T callStaticObjectMethod(Class<?> objClass, Class<T> returnType, String methodName, Class<?>[] argsTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = objClass.getDeclaredMethod(methodName, argsTypes);
        method.setAccessible(true);
        // A null receiver is what makes this a static call; if the named method is an instance
        // method, invoke throws NullPointerException.
        return (T) method.invoke(null, args);
    }

    public static Object getObjectField(Object obj, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        // Primitive field values are returned boxed.
        return field.get(obj);
    }

    public static Object getStaticObjectField(Class<?> objClass, String fieldName) throws IllegalAccessException, NoSuchFieldException {
        Field field = objClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }

    public static Object callObjectMethod(Object obj, String methodName, Class<?> objClass, Class<?>[] argsTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // Unlike the other instance overloads, the lookup uses objClass instead of obj.getClass(),
        // which lets a caller reach a method declared on a superclass of obj.
        Method method = objClass.getDeclaredMethod(methodName, argsTypes);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static Object callStaticObjectMethod(Class<?> objClass, String methodName, Class<?>[] argsTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = objClass.getDeclaredMethod(methodName, argsTypes);
        method.setAccessible(true);
        return method.invoke(null, args);
    }

    public static <T> T getObjectField(Object obj, String fieldName, Class<T> returnType) throws IllegalAccessException, NoSuchFieldException {
        Field field = obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(obj);
    }

    public static <T> T getStaticObjectField(Class<?> objClass, String fieldName, Class<T> returnType) throws IllegalAccessException, NoSuchFieldException {
        Field field = objClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        return (T) field.get(null);
    }

    public static Object callObjectMethod(Object obj, String methodName, Class<?>[] argsTypes, Object... args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method method = obj.getClass().getDeclaredMethod(methodName, argsTypes);
        method.setAccessible(true);
        return method.invoke(obj, args);
    }

    public static void setStaticObjectField(Class<?> objClass, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        Field field = objClass.getDeclaredField(fieldName);
        field.setAccessible(true);
        // set unboxes value for a primitive field and throws IllegalArgumentException if the value
        // does not fit the field's type.
        field.set(null, value);
    }

    public static void setObjectField(Object obj, String fieldName, Object value) throws IllegalAccessException, NoSuchFieldException {
        // Like getObjectField, this finds only fields declared directly on obj's runtime class.
        Field field =  obj.getClass().getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(obj, value);
    }
}
