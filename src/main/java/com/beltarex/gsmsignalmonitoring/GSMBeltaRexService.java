/*
 * Runs as a foreground Android service that registers one phone-state listener for signal
 * strength, cell location and service state changes, and keeps the latest values in
 * package-visible fields. The log methods pass those fields to the application object, and
 * buildNotification turns them into the text of the ongoing notification. updateNotification
 * rebuilds that text under the id used by startForeground, and onDestroy cancels the same id.
 * logSnapshot writes the operator, the serving cell, its neighbours and the cells that have
 * dropped out of view to the cell database. It then resets knownCellIds so the next call can tell
 * which cells have vanished.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.util.CellDatabaseHelper;
import com.beltarex.util.CellInfoUtils;

import java.util.HashSet;
import java.util.List;

/**
 * Service which listens to telephony changes and dispatches them to the
 * application via the GSMBeltaRexApplication object. It runs as a
 * foreground service with a status bar notification.
 */

public class GSMBeltaRexService extends Service {

    /**
     * The telephony values below stay null until assigned, so every reader here checks or passes
     * them on as they are.
     */
    TelephonyManager telephonyManager;
    GSMBeltaRexApplication application;

    SignalStrength signalStrength;
    ServiceState serviceState;
    CellLocation cellLocation;
    List neighboringCells;

    /** Network operator code last inserted into the cell database. */
    private String lastOperatorCode;
    private PhoneStateListener listener;
    /**
     * Cell ids from the previous logSnapshot: the serving cell plus its neighbours at that time.
     */
    private HashSet knownCellIds;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        initApplication();
        startListening();

        // keep the reference in the app
        application.setService(this);

        // The same notification id is used by updateNotification to replace the text and by
        // onDestroy to cancel it.
        startForeground(60138, buildNotification());

        // Starting empty means the first snapshot records no vanished cells.
        knownCellIds = new HashSet();

        Toast.makeText(getApplicationContext(),
                R.string.msg_service_started,
                Toast.LENGTH_SHORT).show();
    }

    private void initApplication() {
        application =  (GSMBeltaRexApplication)getApplication();
    }

    /**
     * Starts listening to service state, cell location and signal strength changes
     */
    private void startListening() {
        listener = new SignalStateListener(this);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(listener,
                PhoneStateListener.LISTEN_SIGNAL_STRENGTHS |
                PhoneStateListener.LISTEN_CELL_LOCATION |
                PhoneStateListener.LISTEN_SERVICE_STATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // LISTEN_NONE unregisters the listener, so no telephony callbacks arrive after the service
        // is gone.
        telephonyManager.listen(listener, PhoneStateListener.LISTEN_NONE);

        final NotificationManager mgr =
                (NotificationManager)getApplicationContext()
                        .getSystemService(NOTIFICATION_SERVICE);
        // Cancels the notification under the same id that startForeground and updateNotification
        // used.
        mgr.cancel(60138);

        // release the reference in the app
        application.setService(null);

        Toast.makeText(getApplicationContext(),
                R.string.msg_service_stopped,
                Toast.LENGTH_SHORT).show();
    }

    protected void logServiceState() {
        String operatorName = CellInfoUtils.getOperatorName(telephonyManager);
        application.dispatchServiceState(serviceState, operatorName);
    }

    protected void logCellLocation() {
        application.dispatchSignalInfo(cellLocation, signalStrength, telephonyManager);
    }

    protected void logNeighboringCells() {
        application.dispatchNeighboringCells(neighboringCells, telephonyManager);
    }

    protected void logCellAndNeighbors() {
        application.dispatchBtsMapCells(cellLocation, neighboringCells, telephonyManager);
    }

    final void updateNotification() {
        final NotificationManager mgr =
                (NotificationManager)getApplicationContext()
                        .getSystemService(NOTIFICATION_SERVICE);
        mgr.notify(60138, buildNotification());
    }

    /**
     * The checks run in a fixed order. Radio status comes first, then missing data, then invalid
     * ids, and only a fully known cell gets the detailed line.
     */
    private Notification buildNotification() {
        // what happens on click from user (should open primary GUI)
        final Intent intentActivityGui = new Intent(this, GSMBeltaRexActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing activity instance instead of
        // stacking a new one.
        intentActivityGui.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
                // prevent 2 instances of the same activity from running
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );

        // Intent that starts the Primary Activity
        final PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                intentActivityGui,
                PendingIntent.FLAG_IMMUTABLE
        );

        // construct the notification body text
        final String contentTitle = getResources().getString(R.string.note_service_on);
        final String contentText;

        // A null service state counts as out of service, so a notification can still be built
        // before any state has been stored.
        int serviceStatus = serviceState == null
                ? ServiceState.STATE_OUT_OF_SERVICE
                : serviceState.getState();
        if (serviceStatus == ServiceState.STATE_OUT_OF_SERVICE) {
            contentText = getString(R.string.summary_info_status_out_of_service);
        } else if (serviceStatus == ServiceState.STATE_POWER_OFF) {
            contentText = getString(R.string.summary_info_status_radio_off);
        } else if (serviceStatus == ServiceState.STATE_EMERGENCY_ONLY) {
            contentText = getString(R.string.summary_info_status_emergency_only);
        } else if (cellLocation == null || signalStrength == null) {
            contentText = getString(R.string.note_description);
        } else {
            // normal operation (service is on)
            int cid = CellUtils.getCellIdFromLocation(cellLocation);
            int lac = CellUtils.getLacFromLocation(cellLocation);
            // A cid or lac of -1 from CellUtils falls back to the generic description. For
            // example, cid 1234 and lac 56 instead yield "<cid label> 1234; <lac label> 56; <dbm>
            // dBm".
            if (cid == -1 || lac == -1) {
                contentText = getString(R.string.note_description);
            } else {
                int asu = CellInfoUtils.getSignalAsu(signalStrength, telephonyManager);
                int dbm = CellUtils.getAsuToDbm(asu);
                final String cidLabel = getString(R.string.summary_info_cid_label);
                final String lacLabel = getString(R.string.summary_info_lac_label);
                contentText = cidLabel + " " + cid + "; " + lacLabel + " " + lac + "; " + dbm + " dBm";
            }

        }


        final Notification notification = new NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.ic_stat_note_icon)
                .setContentIntent(contentIntent)
                .build();
        // FLAG_NO_CLEAR stops the user from dismissing the notification with a clear-all action.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        return notification;
    }

    /**
     * Uses one timestamp for every row written in this call. The order is: operator, then serving
     * cell, then its measurement, then neighbours, then vanished cells, and last the in-memory
     * cell set.
     */
    final void logSnapshot() {
        CellDatabaseHelper dbHelper;
        String mccMnc, serviceOperatorName;
        int cid, lac, dbm;
        long systemTime;

        systemTime = System.currentTimeMillis();

        // get the current operator code
        dbHelper = application.getDatabase();
        mccMnc = telephonyManager.getNetworkOperator();
        // The cached lastOperatorCode skips the database lookup when the operator has not changed
        // since the last insert.
        if (mccMnc != null
            && !mccMnc.equals(lastOperatorCode)
            && !dbHelper.hasOperator(mccMnc))
        {
            serviceOperatorName = CellInfoUtils.getOperatorName(serviceState);
            // lastOperatorCode is updated only after a real insert, so a null operator name leads
            // to another attempt on the next snapshot.
            if (serviceOperatorName != null) {
                dbHelper.insertOperator(serviceOperatorName, mccMnc);
                lastOperatorCode = mccMnc;
            }
        }

        // get the cell info
        cid = CellUtils.getCellIdFromLocation(cellLocation);
        lac = CellUtils.getLacFromLocation(cellLocation);

        boolean isKnownCell = dbHelper.hasCell(cid, mccMnc);
        // The cell row needs a known operator and a positive lac, but the measurement below is
        // written whatever the outcome here.
        if (mccMnc != null
            && lac > 0
            && !isKnownCell)
        {
            dbHelper.insertCell(cid, lac, mccMnc);
        }

        // save the cell info (do it once the database is updated)
        dbm = CellUtils.getAsuToDbm(
                CellInfoUtils.getSignalAsu(signalStrength, telephonyManager));
        final int networkType = telephonyManager.getNetworkType();
        // The final argument 1 marks the serving cell, while neighbour and vanished-cell rows use
        // 0.
        dbHelper.insertMeasuring(
                systemTime,
                cid,
                lac,
                dbm,
                networkType,
                1
                );

        if (mccMnc != null) {
            // save neighbors info
            if (neighboringCells != null) {
                for (NeighboringCellInfo cellInfo : (List<NeighboringCellInfo>) neighboringCells) {
                    final int neighborCid = CellUtils.getNeighborCellId(cellInfo);
                    final int neighborLac = CellUtils.getNeighborLac(cellInfo);
                    // The neighbour's RSSI is converted as an ASU value.
                    final int dbmStrength = CellUtils.getAsuToDbm(cellInfo.getRssi());
                    // An unknown neighbour is added only when its lac is positive, yet its
                    // measurement is written either way.
                    if (!dbHelper.hasCell(neighborCid, mccMnc) && neighborLac > 0) {
                        dbHelper.insertCell(neighborCid, neighborLac, mccMnc);
                    }
                    dbHelper.insertMeasuring(
                            systemTime,
                            neighborCid,
                            neighborLac,
                            dbmStrength,
                            networkType,
                            0  // not the serving cell
                    );
                }
            }
        }

        // Any cell from the previous snapshot that is neither the current serving cell nor a
        // current neighbour gets a row with the current lac. For example, previous {100, 200,
        // 300}, serving 100 and neighbours {200} give a row only for 300.
        for (int oldCell : (HashSet<Integer>)knownCellIds) {
            if (oldCell != cid
                    && !isKnownNeighbor(oldCell))
            {
                dbHelper.insertMeasuring(
                        systemTime,
                        oldCell,
                        lac,
                        Integer.MIN_VALUE,  // distinct value indicating the cell is not visible
                        networkType,
                        0  // not the serving cell
                        );
            }
        }

        // The database is closed before the set is refreshed, because that update needs only the
        // in-memory lists.
        dbHelper.close();

        // now update the dataset so we know which BTS we can potentially make a record for
        knownCellIds.clear();
        knownCellIds.add(cid); // add the active cell
        // add its neighbors if any
        if (neighboringCells != null) {
            for (NeighboringCellInfo cellInfo : (List<NeighboringCellInfo>) neighboringCells) {
                knownCellIds.add(CellUtils.getNeighborCellId(cellInfo));
            }
        }
    }

    /**
     * Does a linear scan of the current neighbour list and returns false when that list is null.
     */
    private boolean isKnownNeighbor(int cellId) {
        if (neighboringCells != null) {
            for (NeighboringCellInfo nci : (List<NeighboringCellInfo>)neighboringCells) {
                if (cellId == CellUtils.getNeighborCellId(nci)) {
                    return true;
                }
            }
        }
        return false;
    }
}
