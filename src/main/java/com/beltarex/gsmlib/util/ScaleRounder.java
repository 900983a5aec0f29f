/*
 * Rounds a positive value up to the next bound of the form 10^n or half of it: 37 gives 50, while
 * 73 and 100 give 100.
 */
package com.beltarex.gsmlib.util;

public class ScaleRounder {
    public static double roundToNiceBound(double value) {
        double log = Math.log10(value);
        double expValue = Math.pow(10.0, Math.ceil(log));
        double halfValue = expValue / 2.0;
        return value > halfValue ? expValue : halfValue;
    }
}
