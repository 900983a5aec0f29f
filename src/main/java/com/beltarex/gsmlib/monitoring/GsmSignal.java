package com.beltarex.gsmlib.monitoring;

/**
 * The signal of one cell as the older versions read it. The program's CellSignal is one.
 */
public interface GsmSignal {
    /**
     * False while the strength is unknown.
     */
    boolean isAvailable();

    /**
     * The strength in ASU (dBm for CDMA cells).
     */
    int getValue();
}
