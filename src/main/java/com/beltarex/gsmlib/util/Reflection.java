/*
 * Each helper turns a failed lookup, access check or invocation into a caller-supplied default,
 * null or no effect instead of an exception. Members are found with getDeclared* on the exact
 * runtime class (for setSuperField, its direct superclass), so inherited members are not found.
 * setAccessible lets non-public members be used.
 */
package com.beltarex.gsmlib.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Static utility methods for reflection
 */
public class Reflection {
    public static final String TAG = "g";

    /**
     * Any exception gives defaultValue, including one thrown by the target method and a
     * NullPointerException from a null object.
     */
    public static Object invokeNoArg(Object object, String method, Object defaultValue) {
        try {
            Method declaredMethod = object.getClass().getDeclaredMethod(method);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(object);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * paramType must equal the declared parameter type exactly. invoke then unboxes and widens the
     * argument, so an Integer works for a long parameter.
     */
    public static Object invokeWithArg(Object object, String method, Class<?> paramType,
                                       Object parameter, Object defaultValue)
    {
        try {
            Method declaredMethod = object.getClass().getDeclaredMethod(method, paramType);
            declaredMethod.setAccessible(true);
            return declaredMethod.invoke(object, parameter);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Object invokeStatic(String className, String method, Class<?> paramType,
                                      Object parameter, Object defaultValue)
    {
        try {
            Method declaredMethod = Class.forName(className).getDeclaredMethod(method, paramType);
            declaredMethod.setAccessible(true);
            // A null receiver works only for static methods; an instance method fails and returns
            // the default.
            return declaredMethod.invoke(null, parameter);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static Object createInstance(String className, Object defaultValue) {
        try {
            Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * Only the immediate superclass is searched, and on failure the field is left unchanged with
     * no signal to the caller.
     */
    public static void setSuperField(Object object, String fieldName, Object value) {
        try {
            Field field = object.getClass().getSuperclass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(object, value);
        } catch (Exception e) {
            
        }
    }

    /**
     * null is returned both on failure and when the field holds null.
     */
    public static Object getField(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (Exception e) {
            return null;
        }
    }
}
