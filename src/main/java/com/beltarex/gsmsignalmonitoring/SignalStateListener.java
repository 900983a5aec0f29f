/*
 * Telephony callback that stores each new service state, cell location and signal strength on the
 * owning GSMBeltaRexService and then runs its logging and notification update. Each field is
 * written before the log calls, which read it from the service. Only a signal change also
 * refreshes the application's log, statistics and DB manager screens.
 */
package com.beltarex.gsmsignalmonitoring;

import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;

/**
 * Keeps the service's telephony state current and passes each change on: a new signal strength is
 * logged to the database and refreshes the screens that show logged data.
 */
class SignalStateListener extends PhoneStateListener {
    private final GSMBeltaRexService service;

    SignalStateListener(GSMBeltaRexService service) {
        this.service = service;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        service.serviceState = serviceState;
        service.logServiceState();
        service.updateNotification();
    }

    @Override
    public void onCellLocationChanged(CellLocation location) {
        service.cellLocation = location;
        // Neighbouring cells are read again on each location change, so the neighbour log matches
        // the new serving cell.
        service.neighboringCells = service.telephonyManager.getNeighboringCellInfo();
        service.logCellLocation();
        service.logNeighboringCells();
        service.logCellAndNeighbors();
        service.updateNotification();
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        service.signalStrength = signalStrength;
        service.logSnapshot();
        // The cell location is logged again with each signal reading, using the last stored
        // location.
        service.logCellLocation();
        service.updateNotification();
        service.application.refreshActivityLog();
        service.application.refreshActivityStats();
        service.application.refreshDbManager();
    }
}
