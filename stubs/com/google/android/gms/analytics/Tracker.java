// Stand-in for Google Analytics v4's Tracker: a plain stand-in that keeps the screen name and
// the hits it is given and sends nothing. a(boolean) is one of Tracker's on/off switches under a
// shortened name (its use doesn't show which one); the switch is kept only.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tracker {
    private final String trackingId;
    private final List<Map<String, String>> hits = new CopyOnWriteArrayList<>();
    private String screenName;
    private boolean enabled;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    /** Keeps the hit, with the current screen name under "screen". */
    public void send(Map<String, String> hit) {
        Map<String, String> kept = new HashMap<>(hit);
        if (screenName != null) {
            // The real tracker sends the screen name under "&cd", not "screen".
            kept.put("screen", screenName);
        }
        hits.add(kept);
    }

    /** The hits sent so far, oldest first. */
    public List<Map<String, String>> getHits() {
        return hits;
    }
}
