/*
 * Value row of per-cell statistics whose natural order is by share, largest first.
 */
package com.beltarex.gsmlib.model;

/**
 * One row of the cell statistics: a cell's share of the stats window. Larger shares sort first.
 */
public class CellStatsEntry implements Comparable<CellStatsEntry> {
    public final int cellId;
    public final int color;
    public final int networkRank;
    public final double percentage;
    public final int minLevel;
    public final int maxLevel;

    public CellStatsEntry(int cellId, int color, int networkRank, double percentage, int minLevel, int maxLevel) {
        this.cellId = cellId;
        this.color = color;
        this.networkRank = networkRank;
        this.percentage = percentage;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    public int compareTo(CellStatsEntry other) {
        // other is compared against this, which reverses the order. For this 25.0 and other 40.0
        // the result is positive, so the 40.0 entry sorts first.
        return Double.compare(other.percentage, percentage);
    }
}
