package com.beltarex.gsmsignalmonitoring;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.service.ServiceNotifier;

public class GSMService extends MonitoringService {

    /**
     * Service notification id
     */
    private final int notificationId = getClass().getSimpleName().length() + 4380;

    /**
     * GSM service notification
     */
    private ServiceNotifier serviceNotification;

    /**
     * notificationId is 4380 plus the length of the simple class name: 4390 for GSMService, and
     * different in a subclass. The same id is given to both ServiceNotifier and
     * startForeground.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // creating service notification
        serviceNotification = new ServiceNotifier(getApplicationContext(),
                GSMActivity.class, notificationId, R.drawable.ic_stat_note_icon);

        // set notification as listener
        MonitoringApplication application = (MonitoringApplication) getApplication();
        application.getMultiSimMonitor().addListener(serviceNotification);

        // create notification
        NotificationCompat.Builder builder = serviceNotification.getNotificationBuilder();
        Notification notification = builder.build();

        // System will attempt to keep this service around as long as possible
        startForeground(notificationId, notification);
    }

    @Override
    public void onDestroy() {
        // unregister GSM notification listener
        MonitoringApplication application = (MonitoringApplication) getApplication();
        // The listener is removed before release, so no signal update reaches a released
        // notification.
        application.getMultiSimMonitor().removeListener(serviceNotification);
        // release service notification
        serviceNotification.stop();

        super.onDestroy();
    }
}
