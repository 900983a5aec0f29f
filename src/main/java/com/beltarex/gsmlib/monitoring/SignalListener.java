/*
 * Adapts MultiSimMonitor's per-slot callback to the older single-SIM signal callback. The default
 * onMonitorsChanged picks one monitor and calls onSignalsChanged with the system TelephonyManager,
 * that monitor's service state and its cells. Implementers supply only onLocationChanged and
 * onSignalsChanged.
 */
package com.beltarex.gsmlib.monitoring;

import android.content.Context;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.MultiSimMonitor;

/**
 * Listener of the older versions for signal changes. It registers with the program's
 * MultiSimMonitor, which hands on the active SIM's service state and its cells keyed by cell id.
 */
public interface SignalListener extends MultiSimMonitor.MonitorsListener {

    void onLocationChanged(long latitude, long longitude, ServiceState serviceState);

    void onSignalsChanged(TelephonyManager tm, ServiceState serviceState, SparseArray<? extends GsmSignal> gsmSignalsMap);

    /**
     * Nothing is handed on while the active SIM has no monitor, e.g. while the service is stopped.
     */
    @Override
    default void onMonitorsChanged(CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor) {
        CellMonitor monitor = MultiSimMonitor.selectMonitor(slot0Monitor, slot1Monitor, defaultMonitor);
        if (monitor != null) {
            // The TelephonyManager comes from the application instance, so implementers need not
            // hold a Context.
            TelephonyManager tm = (TelephonyManager) MonitoringApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // The cell map is passed on as it is. The wildcard type lets a map of CellSignal
            // values stand in for GsmSignal values.
            onSignalsChanged(tm, monitor.getServiceState(), monitor.getCells());
        }
    }
}
