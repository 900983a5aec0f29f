/*
 * Builds the process-wide services once in onCreate and exposes them through static getters that
 * read the singleton instance, so those getters depend on onCreate having run. It also holds the
 * monitoring service state and a list of state listeners: setServiceState stores the state and
 * pushes it to every listener, and addServiceListener gives a newly added listener the current
 * state at once. A widget updater listens to both the service state and the multi-SIM monitor, and
 * an operator statistics listener listens to the monitor.
 */
package com.beltarex.gsmlib.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import io.fabric.sdk.android.Fabric;
import com.beltarex.gsmlib.cell.MultiSimMonitor;
import com.beltarex.gsmlib.database.Database;
import com.beltarex.gsmlib.service.MonitoringState;
import com.beltarex.gsmlib.service.StateListener;
import com.beltarex.gsmlib.throughput.ThroughputMonitor;
import com.beltarex.gsmlib.widget.WidgetUpdater;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MonitoringApplication extends Application {
    private static final String TAG = "MonitoringApplication";

    // singleton
    private static MonitoringApplication instance;

    // service state and listeners
    private final List<StateListener> serviceListeners = new CopyOnWriteArrayList<>();
    /**
     * Initial state until something calls setServiceState; listeners added before that receive
     * ServiceOff.
     */
    private MonitoringState serviceState = MonitoringState.ServiceOff;

    // data
    private volatile AppPreferences settings;
    private Database dataStore;
    private com.a.a.b cacheManager;
    private MultiSimMonitor multiSimMonitor;
    private ThroughputMonitor throughputMonitor;

    // Google Analytics
    private Tracker tracker;


    public static MonitoringApplication getInstance() {
        return instance;
    }

    public static AppPreferences getSettings() {
        return instance.settings;
    }

    public static Database getDataStore() {
        return instance.dataStore;
    }

    public static com.a.a.b getCacheManager() {
        return instance.cacheManager;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with( this, new Crashlytics() );
        cacheManager = com.a.a.a_2.a( this );

        // The instance must be assigned before AppPreferences is first created, because its static
        // key fields call MonitoringApplication.getInstance() when that class initializes, and
        // createNotificationChannel reads it too; assigning it later would leave them reading
        // null.
        instance = this;

        settings = new AppPreferences( this );

        dataStore = new Database( this );

        multiSimMonitor = new MultiSimMonitor();
        throughputMonitor = new ThroughputMonitor();

        createNotificationChannel();

        // register widget data updater
        WidgetUpdater listener = new WidgetUpdater();
        // addServiceListener calls onServiceStateChanged immediately, so the widget updater starts
        // with the current state, which is ServiceOff here.
        addServiceListener( listener );
        multiSimMonitor.addListener( listener );

        // register operator info updater and Google analytics send task
        OperatorStatsListener statsListener = new OperatorStatsListener();
        multiSimMonitor.addListener( statsListener );

        // Loads the AsyncTask class here in onCreate; any throwable is ignored so startup
        // continues.
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
    }

    private void createNotificationChannel() {
        // Notification channels exist only from API 26, so on older versions nothing is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) MonitoringApplication.getInstance().getApplicationContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            // The user-visible name of the channel.
            CharSequence channelName = getString( R.string.notification_channel_common );
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            final String channelId = "common_notifications";
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, channelName, importance);
            // Vibration, lights and sound are all turned off, so notifications on this channel are
            // silent.
            notificationChannel.enableVibration(false);
            notificationChannel.enableLights(false);
            notificationChannel.setSound(null, null);
            notificationManager.createNotificationChannel( notificationChannel );
        }
    }


    public static MultiSimMonitor getMultiSimMonitor() {
        return instance.multiSimMonitor;
    }

    public static ThroughputMonitor getThroughputMonitor() {
        return instance.throughputMonitor;
    }


    public MonitoringState getServiceState() {
        return serviceState;
    }

    public void setServiceState(MonitoringState serviceState) {
        this.serviceState = serviceState;
        // Every listener is called, even when the new state equals the old one.
        notifyServiceListeners();
    }

    public void addServiceListener(StateListener listener) {
        // A listener already in the list is ignored; a new one gets the current state before this
        // method returns.
        if (!serviceListeners.contains( listener )) {
            serviceListeners.add( listener );
            listener.onServiceStateChanged( serviceState );
        }
    }

    public void removeServiceListener(StateListener listener) {
        // Removing a listener that is not registered does nothing.
        if (serviceListeners.contains( listener )) {
            serviceListeners.remove( listener );
        }
    }

    public void notifyServiceListeners() {
        // The copy-on-write list iterates over a snapshot, so listeners may add or remove
        // listeners during this loop without a ConcurrentModificationException; one added mid-loop
        // is not called in this pass but gets the state from addServiceListener.
        for (StateListener listener : serviceListeners) {
            listener.onServiceStateChanged( serviceState );
        }
    }


    /**
     * Gets the Google Analytics tracker of this application, creating it on first use.
     * @return tracker
     */
    public synchronized Tracker getTracker() {
        // Being synchronized, this null check creates the tracker at most once even when called
        // from several threads.
        if (tracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance( this );
            // The period is in seconds: 1800 s means hits are dispatched in batches every 30
            // minutes.
            analytics.setLocalDispatchPeriod( 1800 );
            tracker = analytics.newTracker( "UA-XXXXXX-X" );
            tracker.a( true );
        }
        return tracker;
    }
}
