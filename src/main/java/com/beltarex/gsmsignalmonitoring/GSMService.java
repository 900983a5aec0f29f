package com.beltarex.gsmsignalmonitoring;

import android.app.Notification;
import android.support.v4.app.NotificationCompat;

import com.beltarex.gsmlib.app.BaseApplication;
import com.beltarex.gsmlib.monitoring.BaseMonitoringService;
import com.beltarex.gsmlib.monitoring.ServiceNotification;

public class GSMService extends BaseMonitoringService {

    /**
     * Service notification id
     */
    private final int notificationId = getClass().getSimpleName().length() + 4380;

    /**
     * GSM service notification
     */
    private ServiceNotification serviceNotification;

    /**
     * notificationId is 4380 plus the length of the simple class name: 4390 for GSMService, and
     * different in a subclass. The same id is given to both ServiceNotification and
     * startForeground.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // creating service notification
        serviceNotification = new ServiceNotification(getApplicationContext(),
                GSMActivity.class, notificationId, R.drawable.ic_stat_note_icon);

        // set notification as listener
        BaseApplication application = (BaseApplication) getApplication();
        application.addListener(serviceNotification);

        // create notification
        NotificationCompat.Builder builder = serviceNotification.createBuilder();
        Notification notification = builder.build();

        // System will attempt to keep this service around as long as possible
        startForeground(notificationId, notification);
    }

    @Override
    public void onDestroy() {
        // unregister GSM notification listener
        BaseApplication application = (BaseApplication) getApplication();
        // The listener is removed before release, so no signal update reaches a released
        // notification.
        application.removeListener(serviceNotification);
        // release service notification
        serviceNotification.release();

        super.onDestroy();
    }
}
