// Stand-in for Google Analytics' Tracker under its shortened name analytics.d: a plain stand-in
// that keeps the screen name and the hits it is given and sends nothing.
// a(Map) = send, a(String) = setScreenName, a(boolean) = a tracker switch (kept only).
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class d {
    private final String trackingId;
    private final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    private String screenName;
    private boolean enabled;

    d(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Keeps the hit, with the current screen name under "screen". */
    public void a(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) {
            kept.put("screen", screenName);
        }
        hits.add(kept);
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
