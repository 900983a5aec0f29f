/*
 * Holds one fixed reading of a cell as built by CellMonitor: its identity, network type with its
 * CellUtils rank, channel, BSIC, a signal value and whether it is the registered cell. The asu
 * field is a plain signal number whose meaning depends on the source, holding the CDMA dBm or a
 * neighbour's RSSI in some cases. rsrp is Integer.MAX_VALUE outside LTE. Ordering ranks registered
 * cells above neighbours, then by asu.
 */
package com.beltarex.gsmlib.cell;

import com.beltarex.gsmlib.monitoring.GsmSignal;
import com.beltarex.gsmlib.util.CellUtils;

public class CellSignal implements Comparable, GsmSignal {
    private final int rawCid, areaCode, netType, technology, channel, bsic, asu, rsrp, slot;
    private final boolean primary;
    private final String operator;

    @Override
    public int compareTo(Object another) {
        // The argument is cast without a check, so comparing with anything but a CellSignal throws
        // ClassCastException.
        return compareSignal((CellSignal) another);
    }

    /**
     * CellMonitor passes its subscription id as slot, and -1 for the area code, channel or BSIC
     * when they are unknown.
     */
    CellSignal(int slot, int cid, int areaCode, String operator, int netType, int channel, int bsic, int asu,
               int rsrp, boolean primary) {
        this.rawCid = cid;
        this.areaCode = areaCode;
        this.operator = operator;
        this.netType = netType;
        this.technology = CellUtils.getNetworkTypeRank(netType);
        this.channel = channel;
        this.bsic = bsic;
        this.asu = asu;
        this.rsrp = rsrp;
        this.primary = primary;
        this.slot = slot;
    }

    public int getRawCid() {
        return rawCid;
    }

    public int getAreaCode() {
        return areaCode;
    }

    public String getOperator() {
        return operator;
    }

    public int getTechnology() {
        return technology;
    }

    public boolean isPrimary() {
        return primary;
    }

    public int getNetType() {
        return netType;
    }

    public int getAsu() {
        return asu;
    }

    /**
     * An ASU of 99 means unknown.
     */
    @Override
    public boolean isAvailable() {
        return asu != 99;
    }

    @Override
    public int getValue() {
        return asu;
    }

    public int getRsrp() {
        return rsrp;
    }

    public int getSlot() {
        return slot;
    }

    @Override
    public String toString() {
        return "{" +
                "rawCid: " + rawCid +
                ", ac: " + areaCode +
                ", operator: " + operator +
                ", netType: " + netType +
                ", technology: " + technology +
                ", asu: " + asu +
                ", rsrp: " + rsrp +
                ", primary: " + primary +
                ", slot: " + slot +
                '}';
    }

    /**
     * A registered cell is greater than any neighbour regardless of signal: primary asu 5 against
     * neighbour asu 20 returns 1. Otherwise higher asu is greater, so an ascending sort puts the
     * best cell last.
     */
    public int compareSignal(CellSignal another) {
        if (this == another) return 0;

        if (this.primary != another.primary) {
            return (this.primary) ? 1 : -1;
        } else {
            // Higher ASU is better
            if (this.asu == another.asu) {
                return 0;
            }
            return (this.asu > another.asu) ? 1 : -1;
        }
    }
}
