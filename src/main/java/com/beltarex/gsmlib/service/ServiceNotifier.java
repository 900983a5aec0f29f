/*
 * Builds the service's notification once and reposts it with new text each time MultiSimMonitor
 * reports a change. describe turns the selected monitor into one line of text, and rssiDbm and
 * signalDbm convert the serving cell's signal; rssiDbm also feeds the rows MonitoringService
 * stores. After stop, the notification is cancelled and later updates are ignored, so a late
 * callback cannot bring it back.
 */
package com.beltarex.gsmlib.service;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.telephony.ServiceState;
import android.util.SparseArray;

import com.beltarex.gsmlib.cell.CellMonitor;
import com.beltarex.gsmlib.cell.CellSignal;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.ServiceStateText;
import com.beltarex.gsmsignalmonitoring.R;

/**
 * The ongoing notification of the monitoring service on the channel "common_notifications". It
 * shows the monitoring state of the active SIM: its service state and, in service, its operator,
 * network type and the signal of its serving cell. A tap opens the given activity.
 */
public class ServiceNotifier implements MultiSimMonitor.MonitorsListener {
    /**
     * On Android 8 and later, a notification on this channel shows only if a channel with this id
     * exists.
     */
    static final String CHANNEL_ID = "common_notifications";

    private final Context context;
    private final int notificationId;
    private final NotificationManager notificationManager;
    private final NotificationCompat.Builder notificationBuilder;
    /**
     * Set by stop and never cleared; onMonitorsChanged checks it first.
     */
    private boolean stopped;

    public ServiceNotifier(Context context, Class<? extends Activity> activityClass, int notificationId, int iconRes) {
        this.context = context;
        this.notificationId = notificationId;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // NEW_TASK allows starting from a non-activity context. CLEAR_TOP brings back an existing
        // instance instead of stacking another one.
        Intent intent = new Intent(context, activityClass)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE exists from API 23 on and is passed there. From API 31 an explicit
        // mutability flag is required.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        notificationBuilder.setSmallIcon(iconRes)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.msg_service_started))
                .setContentIntent(contentIntent);
    }

    public NotificationCompat.Builder getNotificationBuilder() {
        return notificationBuilder;
    }

    @Override
    public void onMonitorsChanged(CellMonitor slot0Monitor, CellMonitor slot1Monitor, CellMonitor defaultMonitor) {
        // Checked before anything else, so an update that arrives after stop does not repost the
        // cancelled notification.
        if (stopped) return;
        CellMonitor monitor = MultiSimMonitor.selectMonitor(slot0Monitor, slot1Monitor, defaultMonitor);
        // With no active monitor, the previous text stays.
        if (monitor == null) return;
        notificationBuilder.setContentText(describe(monitor));
        // Uses the same id as startForeground, so this replaces the foreground notification
        // instead of adding a second one.
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Takes the notification away; later monitor changes no longer post it.
     */
    public void stop() {
        stopped = true;
        notificationManager.cancel(notificationId);
    }

    private String describe(CellMonitor monitor) {
        ServiceState serviceState = monitor.getServiceState();
        // A missing ServiceState counts as out of service, as on the connection screen.
        int state = serviceState != null ? serviceState.getState() : ServiceState.STATE_OUT_OF_SERVICE;
        // The text starts with the state's string. In service it goes on with ", ", the operator,
        // a space and the network type name, then for example ", -95 dBm" for a primary cell at
        // -95.
        StringBuilder text = new StringBuilder(context.getString(ServiceStateText.serviceStateToResId(state)));
        if (state == ServiceState.STATE_IN_SERVICE) {
            text.append(", ").append(monitor.getOperatorName())
                    .append(' ').append(CellUtils.getNetworkTypeName(monitor.getNetworkType()));
            SparseArray<CellSignal> cells = monitor.getCells();
            for (int i = 0; i < cells.size(); i++) {
                CellSignal cell = cells.valueAt(i);
                int dbm = signalDbm(cell);
                // Only the first primary cell with a known value is shown. Cells at 0 dBm are
                // skipped and the loop goes on, in SparseArray key order.
                if (cell.isPrimary() && dbm != 0) {
                    text.append(", ").append(dbm).append(" dBm");
                    break;
                }
            }
        }
        return text.toString();
    }

    /**
     * The cell's RSSI in dBm, 0 when unknown, the way the connection screen shows it: CDMA cells
     * hold dBm already, the others ASU.
     */
    static int rssiDbm(CellSignal cell) {
        int asu = cell.getAsu();
        // Cells of technology 3 go through normalizeAsu; all others go through getAsuToDbm.
        return cell.getTechnology() == 3 ? CellUtils.normalizeAsu(asu) : CellUtils.getAsuToDbm(asu);
    }

    /**
     * RSRP for LTE cells that have one, else the RSSI, in dBm; 0 when unknown.
     */
    private static int signalDbm(CellSignal cell) {
        // Integer.MAX_VALUE is the no-RSRP marker, the same value buildNoCellValues stores. For
        // example, an RSRP of -110 is returned as is, while MAX_VALUE falls back to rssiDbm.
        return cell.getRsrp() != Integer.MAX_VALUE ? cell.getRsrp() : rssiDbm(cell);
    }
}
