/*
 * Sends analytics hits through the Tracker held by MonitoringApplication, fetching it again on
 * every call. Events go out either as standard category/action/label hits or with the same values
 * placed in custom dimensions.
 */
package com.beltarex.gsmlib.util;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.app.MonitoringApplication;

public final class Analytics {
    public static void sendEvent(String category, String action, String label) {
        Tracker tracker = MonitoringApplication.getInstance().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    /**
     * Category, action and label go into custom dimensions 1–3 instead of the standard event
     * fields, which stay unset; dimension 6 carries the string form of AppKeys.key.
     */
    public static void sendCustomEvent(String category, String action, String label, String dataGroup, String data) {
        Tracker tracker = MonitoringApplication.getInstance().getTracker();
        tracker.send(new HitBuilders.EventBuilder()
                .setCustomDimension(1, category)
                .setCustomDimension(2, action)
                .setCustomDimension(3, label)
                .setCustomDimension(4, dataGroup)
                .setCustomDimension(5, data)
                .setCustomDimension(6,AppKeys.key.toString())
                .build());
    }

    public static void sendScreen(String screenName) {
        Tracker tracker = MonitoringApplication.getInstance().getTracker();
        // The screen name is set on the tracker before sending, so the screen-view hit carries it.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
