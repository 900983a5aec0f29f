// Stand-in for Google Maps' GoogleMap: a plain stand-in that keeps the markers it is given and
// draws no map.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    private final List<MarkerOptions> markers = new CopyOnWriteArrayList<>();
    private boolean myLocationEnabled;

    GoogleMap() {
    }

    public void setMyLocationEnabled(boolean enabled) {
        // Without location permission the real map throws SecurityException, while here the flag
        // is only kept.
        myLocationEnabled = enabled;
    }

    public void clear() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    /** The markers on the map, in the order they were added. */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
