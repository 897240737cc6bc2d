/*
 * Static wrappers over Java reflection that resolve a class by name with Class.forName, then call
 * a method or read or write a field on it. Method lookups use getMethod, so only public methods
 * resolve, inherited ones included. Field lookups use getDeclaredField with setAccessible(true),
 * so any field declared directly on the named class resolves, private ones included, but inherited
 * fields do not. Every wrapper lets reflection exceptions reach the caller.
 */
package com.valneria.gpm.utils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RefInvoke {
    /**
     * parametersType must match the declared parameter types exactly, so an int parameter needs
     * int.class, not Integer.class. The null receiver only works for static methods. Exceptions
     * thrown by the target arrive wrapped in InvocationTargetException.
     */
    public static Object invokeStaticMethod(String targetClassName, String targetMethodName,  Class<?>[] parametersType,  Object[] parametersValue) 
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> targetClass = Class.forName(targetClassName);
        Method method = targetClass.getMethod(targetMethodName, parametersType);
        return method.invoke(null, parametersValue);
    }   

    /**
     * For instance methods, receiver must be an instance of targetClass; for static methods it is
     * ignored.
     */
    public static Object invokeMethod(Class<?> targetClass, String targetMethodName, Object receiver,   Class<?>[] parametersType,   Object[] parametersValue) 
        throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {      
        Method method = targetClass.getMethod( targetMethodName, parametersType );
        return method.invoke( receiver, parametersValue );
    }

    /**
     * Resolves the class by name, then uses the Class-based overload, so the same lookup and
     * receiver rules apply.
     */
    public static Object invokeMethod(String targetClassName, String targetMethodName, Object receiver, Class<?>[] parametersType, Object[] parametersValue)     
        throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {      
        Class<?> targetClass = Class.forName( targetClassName );
        return invokeMethod(targetClass, targetMethodName, receiver, parametersType, parametersValue);
    }

    /**
     * Returns the Method without calling it, so a caller can keep it and skip repeated lookups.
     */
    public static Method getMethod(String targetClassName, String targetMethodName, Class<?>[] parametersType) 
        throws ClassNotFoundException, NoSuchMethodException {
        Class<?> targetClass = Class.forName(targetClassName);  
        return targetClass.getMethod(targetMethodName, parametersType);
    }
     
    /**
     * object must be an instance of the named class unless the field is static.
     */
    public static Object getFieldObject(String targetClassName, Object object, String filedName)     
        throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {      
        Class<?> targetClass = Class.forName(targetClassName);  
        Field field = targetClass.getDeclaredField(filedName);
        field.setAccessible(true);
        return field.get(object);
    }

    public static Object getStaticFieldObject(String targetClassName, String filedName)     
        throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {      
        Class<?> targetClass = Class.forName(targetClassName);  
        Field field =  targetClass.getDeclaredField( filedName );
        field.setAccessible(true);
        // The null target works only for a static field.
        return field.get(null);
    }

    public static void setFieldObject(String targetClassName, String filedName, Object object, Object filedVaule) 
        throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {      
        Class<?> targetClass = Class.forName(targetClassName);  
        Field field = targetClass.getDeclaredField(filedName);
        field.setAccessible(true);
        // For a primitive field the value must be the matching wrapper, such as Integer for int,
        // which set unboxes; a mismatched type throws IllegalArgumentException.
        field.set(object, filedVaule);
    }

    public static void setStaticFieldObject(String targetClassName, String filedName, Object filedVaule)
        throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {      
        Class<?> targetClass = Class.forName(targetClassName);
        Field field = targetClass.getDeclaredField(filedName);
        field.setAccessible(true);
        field.set(null,filedVaule);     
    }
}
