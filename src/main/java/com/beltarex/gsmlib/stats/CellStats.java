/*
 * A per-cell tally whose duration, min and max are public and mutable. Only networkRank is fixed
 * at construction.
 */
package com.beltarex.gsmlib.stats;

/**
 * Time one cell served within the stats window, with its lowest and highest signal (0 = none yet).
 */
public class CellStats {
    public final int networkRank;
    public long duration;
    public int max;
    public int min;

    public CellStats(int networkRank) {
        this.networkRank = networkRank;
    }
}
