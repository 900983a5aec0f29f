/*
 * Checks how a LocationHistory turns GPS samples into its current fix. The fix is a weighted mean
 * of recent, consistent samples; samples that disagree or are older than maxAgeMillis are dropped,
 * and the history resumes from saved JSON. Fixes come from Radio.location, stamped with the test
 * clock that Radio.idle moves.
 */
package com.obletia.c.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obletia.Radio;
import com.obletia.location.LocationTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationHistoryTest {
    @Test
    public void estimatesTheFixFromConsistentRecentSamples() throws Exception {
        LocationHistory history = new LocationHistory(LocationTypes.FixSource.GPS);
        // Set before activation. 20 s is shorter than the 25 s idle below, so that step ages out
        // the earlier sample.
        history.maxAgeMillis = 20000;
        history.setActive(true);
        history.addLocation(Radio.location("gps", 52.0, 13.0, 5));
        history.addLocation(Radio.location("gps", 52.0001, 13.0, 20));
        // weighted by 1 / accuracy: the 5 m fix counts four times the 20 m one
        assertEquals(52.00002, history.currentFix.getLatitude(), 1e-9);
        // Accuracy is the same weighted mean: the weights 1/5 and 1/20 sum to 0.25, and (5 × 0.2 +
        // 20 × 0.05) / 0.25 = 8.
        assertEquals(8.0, history.currentFix.getAccuracy(), 1e-9);
        assertEquals(LocationTypes.FixSource.GPS, history.currentFix.getSource());
        // the fixes carry no altitude, and neither does the estimate
        assertTrue(history.currentFix.getAltitude() < 0);
        // a fix a kilometre away disagrees with the older ones, which are dropped
        history.addLocation(Radio.location("gps", 52.01, 13.0, 10));
        assertEquals(52.01, history.currentFix.getLatitude(), 1e-9);
        // samples older than maxAgeMillis leave the estimate
        Radio.idle(25000);
        // The sample at 52.01, 13.0 is now 25 s old, past 20 s, so this one alone gives the
        // estimate and its longitude is exact.
        history.addLocation(Radio.location("gps", 52.01, 13.0003, 10));
        assertEquals(13.0003, history.currentFix.getLongitude(), 1e-9);

        // restored from its saved state, the estimate is one sample among those that follow
        LocationHistory restored = new LocationHistory(LocationTypes.FixSource.GPS);
        restored.maxAgeMillis = 20000;
        restored.loadJson(history.toJson());
        restored.setActive(true);
        restored.addLocation(Radio.location("gps", 52.01003, 13.0003, 10));
        restored.addLocation(Radio.location("gps", 52.01003, 13.0003, 10));
        // The restored estimate (52.01) and the two new samples (52.01003) weigh alike at 10 m:
        // (52.01 + 2 × 52.01003) / 3 = 52.01002.
        assertEquals(52.01002, restored.currentFix.getLatitude(), 1e-9);
    }
}
