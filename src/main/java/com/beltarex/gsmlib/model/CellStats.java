package com.beltarex.gsmlib.model;

/**
 * Statistics of one cell over a period: the time it served, and its lowest and highest signal
 * (RSRP on LTE, RSSI otherwise; 0 while unset).
 */
public class CellStats {
    /**
     * Network type rank of the cell (CellUtils.getNetworkTypeRank).
     */
    public final int summary;
    public long duration;
    public int minLevel;
    public int maxLevel;

    public CellStats(int summary) {
        this.summary = summary;
    }
}
