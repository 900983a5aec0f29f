/*
 * Log screen that refreshes its log when it resumes and when the multi-SIM monitor reports a
 * change worth showing; it also has a save button and a banner ad. It listens to the monitor only
 * between onResume and onPause, so the refresh on resume covers anything missed while paused. In a
 * signal callback, a service state change triggers a refresh first. Otherwise a refresh needs a
 * signal value that differs from the last one seen, or the same value at least a second later. The
 * three last-seen fields hold this state across callbacks.
 */
package com.beltarex.gsmsignalmonitoring;

import android.os.Bundle;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.log.BaseLogActivity;
import com.beltarex.gsmlib.monitoring.GsmSignal;
import com.beltarex.gsmlib.monitoring.SignalListener;

/**
 * Activity for logging GSM events.
 */
public class GSMLogActivity extends BaseLogActivity implements SignalListener {

    /**
     * The name of this class for logging/debugging purpose
     */
    private final String className = getClass().getSimpleName();

    /**
     * Google Ad View
     */
    private AdView adView;

    /**
     * Last saved GSM service state
     */
    private int lastServiceState = -1;

    /**
     * Last saved GSM signal
     */
    private int lastSignal = -1;

    /**
     * Last saved GSM signal timestamp
     */
    private long lastSignalTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // register save button listener
        View btnSave = this.findViewById(R.id.log_save_button);
        btnSave.setOnClickListener(new LogSaveClickListener(this));

        setupAds();
    }

    private void trackScreen() {
        // send tracker data
        GSMApplication application = (GSMApplication) getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(className);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onStart() {
        // Unlike the other screens, this one sends the screen view before super.onStart.
        trackScreen();
        super.onStart();
    }

    private void setupAds() {
        // Create admob
        // Look up the container for the ad.
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.ad_container);
        // Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

// Create an ad request.
        AdRequest.Builder adRequest = new AdRequest.Builder();

        // Add the AdView to the view hierarchy.
        layout.addView(adView);

// Start loading the ad in the background.
        adView.loadAd(adRequest.build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update log
        updateLog(false);

        // register as signal listener
        MonitoringApplication application = (MonitoringApplication) getApplication();
        // Registration here pairs with removal in onPause, which limits callbacks to the time the
        // activity is in the foreground.
        application.getMultiSimMonitor().addListener(this);
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            adView.pause();
        }
        // unregister signal listener
        MonitoringApplication application = (MonitoringApplication) getApplication();
        application.getMultiSimMonitor().removeListener(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Location updates trigger no log refresh.
     */
    @Override
    public void onLocationChanged(long latitude, long longitude, ServiceState serviceState) {

    }

    @Override
    public void onSignalsChanged(TelephonyManager tm, ServiceState serviceState, SparseArray gsmSignalsMap) {

        if (serviceState != null) {

            // Checking service state
            int currentState = serviceState.getState();
            // lastServiceState starts at -1, which no ServiceState state equals, so the first
            // non-null callback always refreshes. A state change refreshes the log and skips the
            // signal checks for this call.
            if (currentState != lastServiceState) {
                updateLog(false);
                lastServiceState = currentState;
            } else if (gsmSignalsMap != null && gsmSignalsMap.size() > 0) {

                // Checking signal values
                long currentTimeMillis = System.currentTimeMillis();
                // Slots are scanned in key order, and unavailable ones are skipped. Example: last
                // value 12 at 5000 ms; at 5600 a slot showing 12 is skipped, then a later slot
                // showing 15 refreshes, stores 15 and 5600, and ends the scan. All slots share one
                // value and one time.
                for (int i = 0; i < gsmSignalsMap.size(); i++) {
                    // The SparseArray is untyped, so each value is cast to GsmSignal, and a value
                    // of any other type would throw here.
                    GsmSignal gsmSignal = (GsmSignal) gsmSignalsMap.get(gsmSignalsMap.keyAt(i));
                    if (gsmSignal.isAvailable()) {
                        int currentSignal = gsmSignal.getValue();
                        if (currentSignal == lastSignal && currentTimeMillis - lastSignalTime < 1000) {
                            // don't update too often
                            continue;
                        } else {
                            updateLog(false);
                            lastSignal = currentSignal;
                            lastSignalTime = currentTimeMillis;
                            break;
                        }
                    }
                }
            }
        }
    }
}
