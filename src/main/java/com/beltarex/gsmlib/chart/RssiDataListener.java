/*
 * Callback that delivers RSSI charts and their cell labels for up to two SIM slots in a single
 * call.
 */
package com.beltarex.gsmlib.chart;

import android.util.SparseArray;

import org.achartengine.GraphicalView;

public interface RssiDataListener {
    /**
     * Charts and cell labels (keyed by raw cid) of the first and second SIM slot. The second pair
     * is null with one SIM; all four are null without READ_PHONE_STATE.
     */
    void onRssiDataUpdated(GraphicalView chart1, SparseArray<String> cells1, GraphicalView chart2, SparseArray<String> cells2);
}
