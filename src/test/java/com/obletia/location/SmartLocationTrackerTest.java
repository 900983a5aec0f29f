/*
 * Tests SmartLocationTracker against Robolectric's location manager. tracker() enables the GPS and
 * network providers, builds a tracker with the given accuracy mode and starts it. Its listener
 * logs each fix as "latitude/accuracy", or "none" when invalid. providers() reads which providers
 * currently have update listeners. One test maps every accuracy mode to its provider set and
 * checks that stop removes them all. The other follows the state from GPS search to fixed, through
 * a stop and restart, and back to searching when network fixes move away.
 */
package com.obletia.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;

import com.obletia.Radio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SmartLocationTrackerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final List<String> fixes = new ArrayList<>();

    private SmartLocationTracker tracker(LocationTypes.AccuracyMode mode) {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        SmartLocationTracker tracker = new SmartLocationTracker(app, "position");
        tracker.mode = mode;
        tracker.listener = new FixListener() {
            public void onStateChanged(LocationTypes.FixState state, LocationTypes.AccuracyMode mode) { }
            public void onFixChanged(LocationFix fix) { fixes.add(fix.isValid() ? fix.getLatitude() + "/" + fix.getAccuracy() : "none"); }
            public void onLocationChanged(LocationTypes.FixSource source, android.location.Location location) { }
        };
        tracker.start();
        return tracker;
    }

    private String providers() {
        String used = "";
        // Builds a space-separated list in gps, network, passive order, e.g. "gps network". An
        // empty string means no provider has a listener.
        for (String provider : new String[]{"gps", "network", "passive"}) {
            used += locations.getLocationUpdateListeners(provider).isEmpty() ? "" : provider + " ";
        }
        return used.trim();
    }

    @Test
    public void choosesProvidersByAccuracyMode() {
        // Indexed by each mode's code, so this order must follow the codes of the AccuracyMode
        // values.
        String[] expected = {"gps network", "gps network", "network passive", "passive"};
        for (LocationTypes.AccuracyMode mode : LocationTypes.AccuracyMode.values()) {
            SmartLocationTracker tracker = tracker(mode);
            assertEquals(mode.toString(), expected[mode.code], providers());
            tracker.stop();
            assertEquals("", providers());
        }
    }

    @Test
    public void fixesGpsWhenStillAndResumesAfterRestartAndSearchesAgainWhenMoved() {
        SmartLocationTracker tracker = tracker(LocationTypes.AccuracyMode.BALANCED);
        assertEquals(LocationTypes.FixState.GPS_SEARCH_ACTIVE, tracker.state);
        // A coarse network fix 0.0003 degrees of latitude, about 33 m, from the GPS point comes
        // before the GPS fixes.
        Radio.fix(LocationManager.NETWORK_PROVIDER, 52.5003, 13.4, 300);
        // Twenty GPS fixes at one point, 5 s apart, span 100 s of simulated time, so the stillness
        // check has time to be confirmed.
        for (int second = 0; second < 100; second += 5) {
            Radio.fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 8);
            Radio.idle(5000);
        }
        // standing still for 90 s confirmed: the GPS is switched off and the fix kept
        assertEquals(LocationTypes.FixState.GPS_FIXED, tracker.state);
        // Once the fix is held, only the network provider keeps a listener. Its fixes are what the
        // movement check below reacts to.
        assertEquals("network", providers());
        assertEquals("52.5/8.0", tracker.currentFix.fix.getLatitude() + "/" + tracker.currentFix.fix.getAccuracy());
        assertTrue(fixes.toString(), fixes.contains("52.5/8.0"));
        tracker.stop();
        // Stopping reports an invalid fix, which the listener logs as none.
        assertEquals("none", fixes.get(fixes.size() - 1));

        // A new tracker under the same "position" name starts a minute later. It must come back
        // already in GPS_FIXED and report the kept 52.5/8.0 fix.
        Radio.idle(60000);
        SmartLocationTracker again = tracker(LocationTypes.AccuracyMode.BALANCED);
        assertEquals(LocationTypes.FixState.GPS_FIXED, again.state);
        assertEquals("52.5/8.0", fixes.get(fixes.size() - 1));

        // Network fixes a kilometre away for 15 s: the device moves, and the GPS search starts again.
        assertFalse(again.movingNet.isTotalLimitReached());
        // Four network fixes at 52.51, 0.01 degrees or about 1.1 km north of the held point, 5 s
        // apart. The state is checked after the last 5 s wait.
        for (int second = 0; second < 20; second += 5) {
            Radio.fix(LocationManager.NETWORK_PROVIDER, 52.51, 13.4, 300);
            Radio.idle(5000);
        }
        assertEquals(LocationTypes.FixState.GPS_SEARCH_ACTIVE, again.state);
        again.stop();
    }
}
