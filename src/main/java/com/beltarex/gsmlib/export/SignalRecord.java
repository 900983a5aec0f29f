/*
 * Immutable value holding one logged reading: time, cell, operator, network type, signal values,
 * location text and service state. All fields are set together in the constructor.
 */
package com.beltarex.gsmlib.export;

/**
 * One serving-cell reading of the log, as StrengthTable.getMeasurements reads it.
 */
public class SignalRecord {
    public final long timeMillis;
    public final int cid;
    public final int lac;
    public final String operatorCode;
    public final int networkType;
    public final int rssi;
    public final int rsrp;
    public final String location;
    public final int serviceState;

    /**
     * Arguments are stored as given, with no checks or conversion.
     */
    public SignalRecord(long timeMillis, int cid, int lac, String operatorCode, int networkType,
                        int rssi, int rsrp, String location, int serviceState) {
        this.timeMillis = timeMillis;
        this.cid = cid;
        this.lac = lac;
        this.operatorCode = operatorCode;
        this.networkType = networkType;
        this.rssi = rssi;
        this.rsrp = rsrp;
        this.location = location;
        this.serviceState = serviceState;
    }
}
