/*
 * Callbacks that ObletiaConnection's reply handler calls for service state and location updates.
 */
package com.obletia.client;

import com.obletia.location.LocationFix;

public interface ConnectionListener {
    void onStateChanged();

    void onLocationChanged(LocationFix location);
}
