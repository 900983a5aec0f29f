package com.beltarex.gsmlib.model;

/**
 * One row of the cell statistics: a cell, its colour, its network type rank, its share of the
 * period in percent and its signal range. Rows sort by share, largest first.
 */
public class CellStatsEntry implements Comparable<CellStatsEntry> {
    public final int cellId;
    public final int color;
    public final int summary;
    public final double percentage;
    public final int minLevel;
    public final int maxLevel;

    public CellStatsEntry(int cellId, int color, int summary, double percentage, int minLevel, int maxLevel) {
        this.cellId = cellId;
        this.color = color;
        this.summary = summary;
        this.percentage = percentage;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
    }

    @Override
    public int compareTo(CellStatsEntry other) {
        return Double.compare(other.percentage, percentage);
    }
}
