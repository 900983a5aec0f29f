/*
 * Exercises Tracer directly, with a listener that collects downlink user rates. The first test
 * puts a fix into the state machine and feeds radio and traffic readings. It checks the 800000
 * bit/s rate and the open sample keyed by the cell. It then stops and restarts a tracer under the
 * same name; the new one must resume the same period, which is stored as one record with two
 * samples once time passes its end. The second test builds a full SampleReport by hand, sets it as
 * the open period, and checks that a restarted tracer reads it back with identical JSON.
 */
package com.obletia.tracer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.obletia.Radio;
import com.obletia.cellmonitor.CellRecord;
import com.obletia.client.ClientEnums;
import com.obletia.client.MeasurementResult;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.metrics.json.CellSample;
import com.obletia.metrics.json.RadioQualityMonitor;
import com.obletia.metrics.json.SampleReport;
import com.obletia.metrics.json.TrafficMonitor;
import com.obletia.util.Clock;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TracerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Long> downlink = new ArrayList<>();

    private static LocationFix fix() {
        LocationFix fix = new LocationFix();
        fix.set(LocationTypes.FixSource.GPS, 52.5, 13.4);
        fix.setAccuracy(8);
        return fix;
    }

    @Test
    public void measuresFedReadingsAndResumesTheOpenWindowAfterRestart() throws Exception {
        Radio.profile("test");
        Radio.startOfMinute();
        Tracer tracer = new Tracer(app, "test");
        tracer.listener = new TracerListener() {
            public void onDownlink(long user, long channel, long peak, TrafficMonitor.NetworkType type) { downlink.add(user); }
            public void onUplink(long user, long channel, long peak, TrafficMonitor.NetworkType type) { }
            public void onEvent(TracerEvents.TracerEvent event) { }
            public void onLocation(LocationFix fix) { }
        };
        tracer.start();
        // Sets the position straight into the state machine's location, without any location
        // provider.
        tracer.engine.stateMachine.location.copyFrom(fix());
        Radio.network("26201", TelephonyManager.NETWORK_TYPE_EDGE);
        Radio.inService();
        Radio.gsmCell(100, 2001);
        Radio.gsmSignal(-85);
        ShadowTrafficStats.setMobileRxBytes(30000);
        Radio.dataActivity(TelephonyManager.DATA_ACTIVITY_IN);
        // Each 300 ms step adds 30000 received bytes, so the rate is 30000 × 8 / 0.3 s = 800000
        // bit/s.
        for (int i = 2; i < 8; i++) {
            ShadowTrafficStats.setMobileRxBytes(30000 * i);
            Radio.idle(300);
        }
        assertTrue(downlink.toString(), downlink.contains(800000L));
        SampleReport open = tracer.engine.stateMachine.period;
        // The open sample's key is built from the network 26201 and the cell 100/2001 fed above.
        assertTrue(open.samples.containsKey("26201.100.2001.(-1--1)"));
        tracer.stop();
        assertFalse(tracer.engine.running);

        Tracer again = new Tracer(app, "test");
        again.start();
        RadioQualityMonitor monitor = again.engine.stateMachine;
        // The restarted tracer must reopen the same period, which the equal smplStart shows.
        assertEquals(open.smplStart, monitor.period.smplStart);
        Radio.inService();
        // A change to cell 2002 before the period ends, so the stored record must hold two
        // samples.
        Radio.gsmCell(100, 2002);
        // Waits one millisecond past smplEnd, measured from the current clock, so the period
        // closes. monitor.period turns null and exactly one record is stored.
        Radio.idle(open.smplEnd - Clock.now() + 1);
        assertEquals(null, monitor.period);
        List<CellRecord> stored = again.engine.recordStore.loadRecords(0);
        assertEquals(1, stored.size());
        JSONObject sample = null;
        JSONArray samples = new JSONObject(stored.get(0).json).getJSONArray("SMPL_MEAS");
        for (int i = 0; i < samples.length(); i++) {
            if (samples.getJSONObject(i).getString("ID").equals("26201.100.2001.(-1--1)")) sample = samples.getJSONObject(i);
        }
        assertEquals(2, samples.length());
        // G_RSSI is an object keyed by reading, and its text must start with the -85 key fed
        // above.
        assertEquals("{\"-85\":", sample.getJSONObject("G_RSSI").toString().substring(0, 7));
        // Rates here are keyed in kbit/s, so 800000 bit/s appears as "800".
        assertTrue(sample.toString(), sample.getJSONObject("DATA_DLR_USR").has("800"));
        again.stop();
    }

    @Test
    public void reportJsonReadsBackAfterRestart() throws Exception {
        Tracer tracer = new Tracer(app, "json");
        tracer.start();
        SampleReport report = new SampleReport(tracer.profiler);
        // Fixed start and end 60000 ms apart give a one-minute period that does not depend on the
        // clock.
        report.smplStart = 1700000000000L;
        report.smplEnd = 1700000060000L;
        report.smplLat = 52.5;
        report.model = "robolectric";
        report.osVersion = "ANDROID_35";
        report.hmccHmnc.set("262", "01");
        CellSample sample = new CellSample();
        sample.id = "26201.100.2001.(0-30)";
        sample.roaming.readFrom(new JSONObject("{\"R\":\"1\"}"), "R");
        sample.operator.value = "Stand-in Net";
        sample.mccMnc.set("262", "01");
        sample.net.add(3);
        sample.cid.add(2001);
        sample.loss.add(1);
        sample.callEvents.increment(TracerEvents.TracerEvent.FAILURE_DROP.code);
        sample.wifiDataDlrUsr.add(800000, 3000);
        sample.wifiDataDlrMax.add(30000000, 2000);
        sample.fb.increment(ClientEnums.CauseType.CALL_DROPPED.getValue());
        sample.fbPing.addFrom(new MeasurementResult(ClientEnums.MeasurementType.MEAS_PING_TIME, 42));
        sample.speed.add(fix());
        sample.speed.close();
        report.samples.put(sample.id, sample);
        // The hand-built report replaces the open period, so the stop below must keep it for the
        // next tracer with the same name.
        tracer.engine.stateMachine.period = report;
        tracer.stop();

        Tracer again = new Tracer(app, "json");
        again.start();
        // Comparing the whole toJson text covers every field set above, including the counters,
        // rate pairs and closed speed.
        assertEquals(report.toJson().toString(), again.engine.stateMachine.period.toJson().toString());
        again.stop();
    }
}
