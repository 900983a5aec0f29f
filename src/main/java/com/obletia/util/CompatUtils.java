/*
 * Calls a no-argument method by reflection through Reflection.call and keeps its result only when
 * it is a Boolean.
 */
package com.obletia.util;

/**
 * Calls to platform methods that not every API level or vendor has.
 */
public final class CompatUtils {

    private CompatUtils() {
    }

    /**
     * The result of a no-argument boolean method, or null when it cannot be called.
     */
    public static Boolean invokeBoolean(Object target, String name) {
        Object result = Reflection.call(target, name);
        // A failed call, a void method and any non-Boolean result all give null.
        return result instanceof Boolean ? (Boolean) result : null;
    }
}
