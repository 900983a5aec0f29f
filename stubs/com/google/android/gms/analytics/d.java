// Stand-in for Google Analytics' Tracker under its shortened name analytics.d: the Tracker
// stand-in (it keeps the screen name and the hits it is given and sends nothing) under its
// shortened member names. a(Map) = send, a(String) = setScreenName, a(boolean) = a tracker switch
// (kept only).
package com.google.android.gms.analytics;

import java.util.Map;

public class d extends Tracker {
    private boolean enabled;

    d(String trackingId) {
        super(trackingId);
    }

    public void a(Map<String, String> hit) {
        send(hit);
    }

    public void a(String screenName) {
        setScreenName(screenName);
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }
}
