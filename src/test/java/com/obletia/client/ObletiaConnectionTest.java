/*
 * Drives ObletiaConnection end to end against the service that Radio.service() sets up. Both
 * listeners log every callback into got as a short tagged string. Radio feeds simulated network,
 * cell, signal, location, traffic and call events, and the test waits until the matching strings
 * appear. It then sends a feedback report and a ping measurement itself. It waits until the
 * measurement database holds a record whose JSON carries both of them and the call events.
 */
package com.obletia.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.LocationManager;
import android.telephony.TelephonyManager;

import com.obletia.Radio;
import com.obletia.cellmonitor.CellRecord;
import com.obletia.cellmonitor.MeasDatabase;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ObletiaConnectionTest {
    /**
     * Each entry is a tag and one value, e.g. "304 800000" for an onPingResult with user rate
     * 800000. got(prefix) matches by prefix, so later parts of an entry never need to be known.
     */
    private final List<String> got = new ArrayList<>();

    private boolean got(String prefix) {
        return got.stream().anyMatch(s -> s.startsWith(prefix));
    }

    @Test
    public void receivesStateLocationTrafficAndFeedbackAndSendsResults() throws Exception {
        Radio.profile("com.obletia.service.meastracer");
        Radio.startOfMinute();
        Radio.service();
        ObletiaConnection connection = new ObletiaConnection(RuntimeEnvironment.getApplication());
        connection.setListener(new ConnectionListener() {
            public void onStateChanged() { got.add("state " + connection.getLocationState()); }
            public void onLocationChanged(LocationFix fix) { got.add("fix " + fix.getLatitude()); }
        });
        connection.setMeasurementListener(new MeasurementListener() {
            public void onPingResult(long user, long channel, long peak) { got.add("304 " + user); }
            public void onFeedback(FeedbackReport feedback) { got.add("feedback " + feedback.getCause()); }
            public void onDownloadResult(long user, long channel, long peak) { got.add("305 " + user); }
            public void onUploadResult(long user, long channel, long peak) { got.add("306 " + user); }
            public void onPeakResult(long user, long channel, long peak) { got.add("307 " + user); }
        });
        connection.setMode(LocationTypes.AccuracyMode.HIGH_ACCURACY);
        connection.start();
        connection.enable();
        assertTrue(Radio.await(() -> connection.isActive()));
        assertEquals(LocationTypes.AccuracyMode.HIGH_ACCURACY, connection.getMode());

        // Network, service state, cell and signal are set before the fix. The listener must then
        // log latitude 52.5, and the static getLastLocation must carry longitude 13.4.
        Radio.network("26201", TelephonyManager.NETWORK_TYPE_EDGE);
        Radio.inService();
        Radio.gsmCell(100, 2001);
        Radio.gsmSignal(-85);
        Radio.fix(LocationManager.GPS_PROVIDER, 52.5, 13.4, 8);
        assertTrue(Radio.await(() -> got("fix 52.5")));
        assertEquals(13.4, ObletiaConnection.getLastLocation().getLongitude(), 1e-9);

        // mobile traffic: 30 kB down per 300 ms sample is 800 kbit/s
        ShadowTrafficStats.setMobileRxBytes(30000);
        Radio.dataActivity(TelephonyManager.DATA_ACTIVITY_INOUT);
        // The counter is raised before each 300 ms wait, so every window sees exactly 30000 new
        // bytes. Six windows give the rate time to reach onPingResult, whose user value must be
        // 800000.
        for (int i = 2; i < 8; i++) {
            ShadowTrafficStats.setMobileRxBytes(30000 * i);
            Radio.idle(300);
        }
        assertTrue(Radio.await(() -> got("304 800000")));

        // a call of one second is classified as no access
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        Radio.call(TelephonyManager.CALL_STATE_OFFHOOK);
        Radio.idle(1000);
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(Radio.await(() -> got("feedback CALL_NO_ACCESS")));

        // Both sends must return true. Storage is not immediate: the await below advances
        // simulated time by 5000 ms on each poll until at least one record exists.
        assertTrue(connection.sendFeedback(new FeedbackReport(ClientEnums.CauseType.DATA_SLOW_CONNECTION)));
        assertTrue(connection.sendMeasurement(new MeasurementResult(ClientEnums.MeasurementType.MEAS_PING_TIME, 42)));
        MeasDatabase store = new MeasDatabase(RuntimeEnvironment.getApplication(), "com.obletia.service.meastracer_database");
        assertTrue(Radio.await(() -> {
            Radio.idle(5000);
            return store.countRecords() > 0;
        }));
        // Only the first stored record is checked. Its JSON must count the DATA_SLOW_CONNECTION
        // cause once and the ping value 42 once, and hold a CALL_EVENTS object. The JSON is the
        // assert message, so a failure prints it.
        CellRecord record = store.loadRecords(0).get(0);
        assertTrue(record.json, record.json.contains("\"FB\":{\"DATA_SLOW_CONNECTION\":\"1\"}"));
        assertTrue(record.json, record.json.contains("\"FB_PING\":{\"42\":\"1\"}"));
        assertTrue(record.json, record.json.contains("\"CALL_EVENTS\":{"));
        connection.disable();
        connection.stop();
    }
}
