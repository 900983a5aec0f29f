/*
 * Mutable pair of public fields that stay at 0 and null until filled in.
 */
package com.obletia.cellmonitor;

/**
 * One stored report: its row id in MeasRecords and its JSON text.
 */
public final class CellRecord {
    public long id;
    public String json;
}
