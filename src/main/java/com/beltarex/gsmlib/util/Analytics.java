package com.beltarex.gsmlib.util;

import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.app.MonitoringApplication;

public final class Analytics {
    /**
     * Each call fetches the tracker from the application instance and sends one hit.
     */
    public static void sendEvent(String category, String action, String label) {
        com.google.android.gms.analytics.d tracker = MonitoringApplication.getInstance().getTracker();
        tracker.a(new com.google.android.gms.analytics.b.a_2()
                .a(category)
                .b(action)
                .c(label)
                .a());
    }

    /**
     * The values fill numbered slots 1 to 5, and slot 6 always carries AppKeys.key.
     */
    public static void sendCustomEvent(String category, String action, String label, String dataGroup, String data) {
        com.google.android.gms.analytics.d tracker = MonitoringApplication.getInstance().getTracker();
        tracker.a(new com.google.android.gms.analytics.b.a_2()
                .a(1, category)
                .a(2, action)
                .a(3, label)
                .a(4, dataGroup)
                .a(5, data)
                .a(6,AppKeys.key.toString())
                .a());
    }

    public static void sendScreen(String screenName) {
        com.google.android.gms.analytics.d tracker = MonitoringApplication.getInstance().getTracker();
        // The name is handed to the tracker before the hit is built and sent.
        tracker.a(screenName);
        tracker.a(new com.google.android.gms.analytics.b.c().a());
    }
}
