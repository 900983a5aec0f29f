/*
 * Reports whether every element of an int array is zero; an empty array counts as all zero.
 */
package com.beltarex.gsmlib.util;

public class ArrayUtils {
    public static boolean allZero(final int[] array) {
        for (int i : array) {
            if (i != 0) {
                return false;
            }
        }
        return true;
    }
}
