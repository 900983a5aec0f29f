// Stand-in for Google Analytics v4's GoogleAnalytics: hands out stand-in trackers that send nothing.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private final Context context;
    private int dispatchPeriod;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Each call returns a new instance, whereas the real getInstance returns one shared
        // instance.
        return new GoogleAnalytics(context);
    }

    /** Kept only: nothing is dispatched. */
    public void setLocalDispatchPeriod(int dispatchPeriodSeconds) {
        dispatchPeriod = dispatchPeriodSeconds;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }

    /** A tracker set up from an XML resource: the resource name stands as its id. */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
