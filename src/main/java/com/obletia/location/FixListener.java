package com.obletia.location;

import android.location.Location;

/**
 * Location listener: notifications about state changes and new fixes.
 */
public interface FixListener {
    /**
     * Called on state changes (including accuracy mode changes).
     *
     * @param state Current state
     * @param mode Current accuracy mode
     */
    void onStateChanged(LocationTypes.FixState state, LocationTypes.AccuracyMode mode);

    /**
     * Called when the current fix changes.
     *
     * @param fix Current fix
     */
    public void onFixChanged(LocationFix fix);

    /**
     * Called when a raw provider Location is received.
     *
     * @param src Provider source
     * @param location Raw location
     */
    void onLocationChanged(LocationTypes.FixSource src, Location location);
}
