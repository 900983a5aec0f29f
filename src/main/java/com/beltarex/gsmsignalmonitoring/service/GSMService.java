/*
 * Foreground service that bridges the application's multi-SIM monitor to a status-bar
 * notification: it registers a ServiceNotifier as a monitor listener, runs in the foreground with
 * the notifier's notification, and unregisters and stops the notifier on teardown.
 */
package com.beltarex.gsmsignalmonitoring.service;

import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.service.ServiceNotifier;
import com.beltarex.gsmsignalmonitoring.R;
import com.beltarex.gsmsignalmonitoring.ui.activities.GSMActivity;

public class GSMService extends MonitoringService {

    private ServiceNotifier notifier;
    private MonitoringApplication app;
    /**
     * Derived from the runtime class's simple name: "GSMService" has 10 characters, so the id is
     * 4390; the notifier and startForeground share it.
     */
    private final int notificationId = (getClass().getSimpleName().length() + 4380);

    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = getApplicationContext();
        // Kept so onDestroy can remove the listener from the same monitor.
        app = (MonitoringApplication) getApplication();

        // notifier init
        notifier = new ServiceNotifier(context, GSMActivity.class, notificationId, R.drawable.ic_stat_note_icon);

        // register to get notified
        app.getMultiSimMonitor().addListener(notifier);

        // start foreground service
        NotificationCompat.Builder notificationBuilder = notifier.getNotificationBuilder();
        startForeground(notificationId, notificationBuilder.build());
    }

    @Override
    public void onDestroy() {
        // unregister the notifier
        app.getMultiSimMonitor().removeListener(notifier);

        // notifier stop
        notifier.stop();

        super.onDestroy();
    }
}
