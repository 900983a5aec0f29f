/*
 * Runs a Tracer over a stored profile and the scripted phone to check its radio quality state
 * machine. The tests cover which cell sample is current as the cell and service state change, what
 * the period's JSON records as loss, and which events a call produces from its signal history.
 * measuring() sets up the tracer, position and network that all tests share. call() scripts one
 * call as pairs of signal and duration and returns the events it raised.
 */
package com.obletia.cellmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.obletia.Radio;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;
import com.obletia.metrics.json.CellSample;
import com.obletia.metrics.json.RadioQualityMonitor;
import com.obletia.metrics.json.TrafficMonitor;
import com.obletia.tracer.Tracer;
import com.obletia.tracer.TracerEvents.TracerEvent;
import com.obletia.tracer.TracerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The radio state machine as the tracer runs it on the phone's callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CellMonitorTest {
    /**
     * Holds every event the tracer reports through its listener, in order; call() clears it for
     * each call.
     */
    private final List<TracerEvent> events = new ArrayList<>();

    private Tracer measuring() throws Exception {
        // Stored under the tracer's name before the tracer is built, so a profile is already there
        // without a gateway fetch.
        Radio.profile("radio");
        // Aligns to just past a full minute, so a test's steps stay in one 60 s window.
        Radio.startOfMinute();
        Tracer tracer = new Tracer(RuntimeEnvironment.getApplication(), "radio");
        tracer.listener = new TracerListener() {
            public void onDownlink(long user, long channel, long peak, TrafficMonitor.NetworkType type) { }
            public void onUplink(long user, long channel, long peak, TrafficMonitor.NetworkType type) { }
            public void onEvent(TracerEvent event) { events.add(event); }
            public void onLocation(LocationFix fix) { }
        };
        tracer.start();
        // Gives the state machine a position directly, since no fix is simulated here.
        tracer.engine.stateMachine.location.set(LocationTypes.FixSource.NETWORK, 52.5, 13.4);
        Radio.network("26201", TelephonyManager.NETWORK_TYPE_EDGE);
        Radio.inService();
        return tracer;
    }

    @Test
    public void opensAndClosesCellReportsOnServiceStateAndCellChanges() throws Exception {
        RadioQualityMonitor monitor = measuring().engine.stateMachine;
        Radio.gsmCell(100, 2001);
        CellSample first = monitor.cellLogInfo;
        // The id starts with the plmn, LAC and cell id from the network and cell set above.
        assertEquals("26201.100.2001.(-1--1)", first.id);
        Radio.gsmCell(100, 2002);
        assertEquals("26201.100.2002.(-1--1)", monitor.cellLogInfo.id);
        Radio.service(ServiceState.STATE_OUT_OF_SERVICE);
        assertEquals("$OUT_OF_SERVICE$.(-1--1)", monitor.cellLogInfo.id);
        Radio.inService();
        // Back in service, there is no current sample until a cell is reported again.
        assertNull(monitor.cellLogInfo);
        Radio.gsmCell(100, 2001);
        // Returning to cell 2001 reuses its earlier sample instead of opening a new one.
        assertSame(first, monitor.cellLogInfo);
        // The network type is changed in the shadow alone; the service state report after it is
        // what leaves no current sample.
        Radio.phone().setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        Radio.inService();
        assertNull(monitor.cellLogInfo);
        // Three samples: cells 2001 and 2002 and the out-of-service one. The revisit and the
        // network type change add none.
        assertEquals(3, monitor.period.samples.size());
        String json = monitor.period.toJson().toString();
        // Splitting on the pattern gives one more part than it has occurrences, so this counts
        // exactly one LOSS of 1.
        assertEquals(1, json.split("\"LOSS\":\"1\"").length - 1);
        // The first LOSS field in the JSON lies after the first mention of 2002.
        assertEquals(json.indexOf("\"LOSS\""), json.indexOf("\"LOSS\"", json.indexOf("2002")));
    }

    /**
     * Takes pairs of rssi and duration, so the array length must be even. Each signal holds for
     * its duration before the next one, and hanging up ends the call.
     */
    private String call(int... rssiAndMillis) {
        events.clear();
        Radio.call(TelephonyManager.CALL_STATE_OFFHOOK);
        for (int i = 0; i < rssiAndMillis.length; i += 2) {
            Radio.gsmSignal(rssiAndMillis[i]);
            Radio.idle(rssiAndMillis[i + 1]);
        }
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        return events.toString();
    }

    @Test
    public void classifiesCallEndings() throws Exception {
        measuring();
        Radio.gsmCell(100, 2001);
        // Sets idle first, so each call() begins with a change to OFFHOOK.
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        // The calls last 2 s, 5 s, 5 s, 22 s and 14 s. A weak -103 dBm signal at hang-up after 5 s
        // reads as a drop. 10 s of it followed by recovery raises only BAD_QUAL, and 12 s of it
        // ending at hang-up raises both.
        assertEquals("[START, FAILURE_ABNORMALLY_SHORT, END]", call(-85, 2000));
        assertEquals("[START, FAILURE_DROP, END]", call(-103, 5000));
        assertEquals("[START, END]", call(-85, 5000));
        assertEquals("[START, BAD_QUAL, END]", call(-85, 2000, -103, 10000, -85, 10000));
        assertEquals("[START, BAD_QUAL, FAILURE_DROP, END]", call(-85, 2000, -103, 12000));
    }

    /** A drop stretch (BER 7) ends while the voice one (BER 5) goes on: its time still counts each second. */
    @Test
    public void voiceTimeCountsOnAfterTheDropStretchEnds() throws Exception {
        measuring();
        Radio.gsmCell(100, 2001);
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        events.clear();
        Radio.call(TelephonyManager.CALL_STATE_OFFHOOK);
        // Bit error rates of 7 and then 5 at a steady -85 dBm, so only quality changes, not
        // strength.
        Radio.gsmSignal(-85, 7);
        Radio.idle(1000);
        Radio.gsmSignal(-85, 5);
        Radio.idle(11000);
        // Checked before hang-up, so only events raised during the 12 s of the call appear.
        assertEquals("[START, BAD_QUAL]", events.toString());
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
    }
}
