/*
 * Defines the per-subscription telephony operations CellMonitor needs, so it can work the same way
 * over the standard API and over vendor dual-SIM methods. Each instance fetches the system
 * TelephonyManager from the application context when constructed, so MonitoringApplication must
 * already have an instance.
 */
package com.beltarex.gsmlib.cell;

import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.beltarex.gsmlib.app.MonitoringApplication;

import java.util.List;

abstract class TelephonyProvider {

    final TelephonyManager telephonyManager = (TelephonyManager)
            MonitoringApplication.getInstance().getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

    public abstract void listen(PhoneStateListener listener, int events);

    /**
     * getCellInfo feeds CellMonitor's registered-cell signal lookup, and getAllCellInfo feeds its
     * main cell list. Implementations may return null for these and for getNeighboringCells.
     */
    public abstract List<CellInfo> getCellInfo();
    public abstract List<CellInfo> getAllCellInfo();
    public abstract List<NeighboringCellInfo> getNeighboringCells();

    public abstract int getNetworkType();
    public abstract String getOperatorNumeric();
    public abstract String getOperatorName();
    public abstract boolean isNetworkRoaming();
}
