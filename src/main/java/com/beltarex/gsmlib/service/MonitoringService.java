/*
 * Runs monitoring as a foreground service. onCreate posts the notification and records a start row
 * for each watched slot. It then registers the notifier and itself with MultiSimMonitor, and
 * itself with ThroughputMonitor, before starting both. onDestroy undoes this in reverse order and
 * then records stop rows. Every MultiSimMonitor update becomes one batch of Strength rows sharing
 * one timestamp, and every throughput sample becomes Speed rows.
 */
package com.beltarex.gsmlib.service;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.ServiceState;
import android.util.SparseArray;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.CellSignal;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.database.StrengthTable;
import com.beltarex.gsmlib.throughput.ThroughputMonitor;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.ArrayList;

/**
 * Monitors the cells of each SIM and the mobile data throughput while it runs, in the foreground
 * with the ServiceNotifier's notification. Each cell reading is stored as Strength rows and each
 * throughput sample as Speed rows. Start and stop are stored as rows with the service states -1 and
 * -2, which the log shows as "service started" and "service stopped".
 */
public class MonitoringService extends Service implements MultiSimMonitor.MonitorsListener,
        ThroughputMonitor.ThroughputListener {

    /**
     * Derived from the class name's length, so it is fixed for this class. "MonitoringService" has
     * 17 characters, giving 17 + 4380 = 4397.
     */
    private final int notificationId = (getClass().getSimpleName().length() + 4380);
    private ServiceNotifier notifier;

    @Override
    public void onCreate() {
        super.onCreate();

        notifier = new ServiceNotifier(getApplicationContext(), MonitoringBaseActivity.class, notificationId,
                R.drawable.ic_stat_note_icon);
        // startForeground runs first so the service turns foreground at once, using the builder's
        // initial text.
        startForeground(notificationId, notifier.getNotificationBuilder().build());
        MonitoringApplication.getInstance().setServiceState(MonitoringState.ServiceOn);

        // The SIM snapshot is taken anew, as the phone permissions may have been granted since.
        SimSlots.reset();
        // Written after SimSlots.reset, so the start rows use the fresh slot snapshot.
        storeServiceEvent(-1);

        MultiSimMonitor multiSimMonitor = MonitoringApplication.getMultiSimMonitor();
        multiSimMonitor.addListener(notifier);
        multiSimMonitor.addListener(this);
        // Both listeners are registered before start, so the first update reaches the notifier and
        // the store.
        multiSimMonitor.start();
        MonitoringApplication.getThroughputMonitor().addListener(this);
        MonitoringApplication.getThroughputMonitor().start();
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate in reverse. Both monitors stop and their listeners are removed
        // before the stop rows are written, so readings are no longer delivered here when those
        // rows go in.
        MonitoringApplication.getThroughputMonitor().stop();
        MonitoringApplication.getThroughputMonitor().removeListener(this);
        MultiSimMonitor multiSimMonitor = MonitoringApplication.getMultiSimMonitor();
        multiSimMonitor.stop();
        multiSimMonitor.removeListener(this);
        multiSimMonitor.removeListener(notifier);

        storeServiceEvent(-2);
        // notifier.stop sets its stopped flag and cancels the notification; stopForeground(true)
        // then drops the foreground status.
        notifier.stop();
        stopForeground(true);
        MonitoringApplication.getInstance().setServiceState(MonitoringState.ServiceOff);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses binding.
        return null;
    }

    @Override
    public void onMonitorsChanged(CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor) {
        // One timestamp for all rows of this update, so the rows of different slots and cells
        // share the same time.
        long time = System.currentTimeMillis();
        ArrayList<ContentValues> rows = new ArrayList<>();
        // The three monitors are walked in order and nulls are skipped. A monitor passed in more
        // than one role is stored once per role.
        for (CellMonitor monitor : new CellMonitor[]{slot0Monitor, slot1Monitor, defaultMonitor}) {
            if (monitor == null) continue;
            ServiceState serviceState = monitor.getServiceState();
            // A null ServiceState is stored as out of service.
            int state = serviceState != null ? serviceState.getState() : ServiceState.STATE_OUT_OF_SERVICE;
            SparseArray<CellSignal> cells = monitor.getCells();
            // A monitor without cells stores a row without cell in its state, such as out of service.
            if (cells.size() == 0) {
                // The row still carries the monitor's getSubId as its last value, which ties it to
                // its SIM.
                rows.add(buildNoCellValues(time, state, monitor.getSubId()));
            }
            for (int i = 0; i < cells.size(); i++) {
                CellSignal cell = cells.valueAt(i);
                // The RSSI is converted with the notifier's rssiDbm, so stored values match those
                // in the notification. The RSRP is stored as the cell reports it.
                rows.add(StrengthTable.buildValues(time, cell.getOperator(), cell.getRawCid(), cell.getAreaCode(),
                        ServiceNotifier.rssiDbm(cell), cell.getRsrp(), cell.getNetType(), state, cell.isPrimary(),
                        monitor.getSubId()));
            }
        }
        // All rows of one update go in through a single insertAll call.
        MonitoringApplication.getDataStore().strength.insertAll(rows);
    }

    @Override
    public void onSample(long timeMillis, long txThroughputBps, long rxThroughputBps) {
        // Uplink is stored as the first series, downlink as the second.
        MonitoringApplication.getDataStore().speed.insertSamples(timeMillis, txThroughputBps, rxThroughputBps);
    }

    /**
     * Stores a row without cell (cid and area code -1) in the given service state for each slot
     * that MultiSimMonitor watches.
     */
    private static void storeServiceEvent(int state) {
        SimSlots slots = SimSlots.getInstance();
        // If neither slot holds a SIM, the only slot is -1. Otherwise a dual-SIM phone gets slots
        // 0 and 1, and any other phone gets slot 0 alone. For example, a dual-SIM phone with a SIM
        // only in slot 1 still gets rows for both 0 and 1.
        int[] watched = !slots.isSimPresent(0) && !slots.isSimPresent(1) ? new int[]{-1}
                : slots.isDualSim() ? new int[]{0, 1} : new int[]{0};
        long time = System.currentTimeMillis();
        ArrayList<ContentValues> rows = new ArrayList<>();
        for (int slot : watched) {
            rows.add(buildNoCellValues(time, state, slot));
        }
        MonitoringApplication.getDataStore().strength.insertAll(rows);
    }

    /** A serving row without cell: cid and area code -1, no signal. */
    private static ContentValues buildNoCellValues(long time, int state, int slot) {
        // The argument order matches the call in onMonitorsChanged. Here that means an empty
        // operator, RSSI 0, RSRP Integer.MAX_VALUE (the no-RSRP marker that
        // ServiceNotifier.signalDbm tests for), network type 0, and the row marked primary.
        return StrengthTable.buildValues(time, "", -1, -1, 0, Integer.MAX_VALUE, 0, state, true, slot);
    }
}
