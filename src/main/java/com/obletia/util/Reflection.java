/*
 * Looks up methods and int fields by name, starting at the target's runtime class and then going
 * through each superclass, and reaches private members through setAccessible. invoke, invokeInt
 * and CompatUtils.invokeBoolean all go through call.
 */
package com.obletia.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches platform members that are hidden or missing on some API levels. Every call swallows its
 * failure and gives a marker instead: null, or Integer.MAX_VALUE for ints.
 */
public final class Reflection {

    private Reflection() {
    }

    /**
     * Calls the one-argument method of that name whose parameter takes arg.
     */
    public static Object invoke(Object target, String name, Object arg) {
        return call(target, name, arg);
    }

    public static int invokeInt(Object target, String name) {
        Object result = call(target, name);
        // A failed call or a non-Integer result gives the Integer.MAX_VALUE marker.
        return result instanceof Integer ? (Integer) result : Integer.MAX_VALUE;
    }

    public static int getInt(Object target, String name) {
        // The nearest declaration wins, so a field declared in a subclass shadows a superclass
        // field of the same name.
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.getInt(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (Exception e) {
                // Any other failure ends the search with the marker, for example a field that
                // getInt cannot read as an int.
                return Integer.MAX_VALUE;
            }
        }
        return Integer.MAX_VALUE;
    }

    static Object call(Object target, String name, Object... args) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            // getDeclaredMethods includes private methods but not inherited ones. The outer loop
            // reaches those by walking up the hierarchy.
            for (Method method : type.getDeclaredMethods()) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.getName().equals(name) || params.length != args.length) {
                    continue;
                }
                // A single argument must be an instance of the parameter type, and isInstance is
                // false both for a null argument and for a primitive parameter. With two or more
                // arguments only the count is matched.
                if (args.length == 1 && !params[0].isInstance(args[0])) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                } catch (Throwable e) {
                    return null;
                }
            }
        }
        return null;
    }
}
