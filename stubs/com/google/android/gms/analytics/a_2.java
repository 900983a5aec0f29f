// Stand-in for Google Analytics' GoogleAnalytics under its shortened name analytics.a:
// a(Context) = getInstance, a(int) = setLocalDispatchPeriod (kept only), a(String) = newTracker.
package com.google.android.gms.analytics;

import android.content.Context;

public class a_2 {
    private int dispatchPeriod;

    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }

    public void a(int dispatchPeriodSeconds) {
        dispatchPeriod = dispatchPeriodSeconds;
    }

    public d a(String trackingId) {
        return new d(trackingId);
    }
}
