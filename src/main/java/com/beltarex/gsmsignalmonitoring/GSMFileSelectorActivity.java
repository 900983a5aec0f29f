/*
 * Adds analytics to the base file selector: on each start, after the base class's onStart, it
 * sends a screen view named by the runtime simple class name through the application's cached app
 * tracker.
 */
package com.beltarex.gsmsignalmonitoring;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.ui.activities.FileSelectorActivity;

/**
 * Activity for selecting file.
 */
public class GSMFileSelectorActivity extends FileSelectorActivity {
    /**
     * The name of this class for logging/debugging purpose
     */
    private final String className = getClass().getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
    }

    private void trackScreen() {
        // send tracker data
        GSMApplication application = (GSMApplication) getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(className);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
