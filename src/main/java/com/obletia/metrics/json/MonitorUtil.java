package com.obletia.metrics.json;

import com.obletia.util.Clock;

import java.util.Random;

/**
 * Helper class that contains various utility methods.
 */
public final class MonitorUtil {
    /**
     * Returns the current timestamp.
     *
     * @return the current timestamp.
     */
    public static long currentTime() {
        return Clock.now();
    }
    /**
     * Round a duration in milliseconds to the next (or equal) integer number of seconds.
     *
     * @param duration the duration to round
     * @return the duration in seconds
     */
    public static long toSeconds(final long duration) {
        if (duration > 1000)
            return (long) Math.ceil(duration / 1000.0);
        return 1L;
    }

    static Random random;
    static {
        random = new Random();
    }

    /**
     * GSM gives code.lac.cid, UMTS gives code.rnc.cid and LTE gives code.cid. When a needed id is
     * `Integer.MAX_VALUE` or the technology is none of these, the result is empty.
     */
    public static String buildCellKey(final MetricTypes.MccMnc networkId, final NetworkState state) {
        String cellKey = "";
        if (state.isGsm() && state.lac != Integer.MAX_VALUE && state.cellId != Integer.MAX_VALUE)
            cellKey = networkId.toCode() + "." + state.lac + "." + state.cellId;
        else if (state.isWcdma() && state.rnc != Integer.MAX_VALUE && state.cellId != Integer.MAX_VALUE)
            cellKey = networkId.toCode() + "." + state.rnc + "." + state.cellId;
        else if (state.isLte() && state.cellId != Integer.MAX_VALUE)
            cellKey = networkId.toCode() + "." + state.cellId;
        return cellKey;
    }


}
