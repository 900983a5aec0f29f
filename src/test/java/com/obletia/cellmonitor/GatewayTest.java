/*
 * Runs a Tracer against a local gateway server. It checks that the profile is fetched a minute
 * after start and parsed into sampling periods in milliseconds, and that one closed report window
 * is stored and later uploaded unchanged. It also checks that a network entry without a sampling
 * time gets one day. The proxy port property points at the server during the test and is put back
 * afterwards.
 */
package com.obletia.cellmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.telephony.TelephonyManager;

import com.obletia.Radio;
import com.obletia.location.LocationTypes;
import com.obletia.tracer.Tracer;

import gateway.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Profile fetch and record upload against the gateway stand-in, which the gateway host names reach
 * through stubs/gateway/hosts and the http.proxy settings of the build.
 */
@RunWith(RobolectricTestRunner.class)
public class GatewayTest {
    @Test
    public void fetchesTheProfileAndUploadsStoredReports() throws Exception {
        Path records = Files.createTempFile("records", ".jsonl");
        // Port 0 takes any free port, which is read back through port().
        GatewayStandIn gateway = GatewayStandIn.start(0, Paths.get("stubs/gateway/profile.json"), records);
        // Keeps the previous value so the finally block can restore it.
        String proxyPort = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", String.valueOf(gateway.port()));
        try {
            Radio.startOfMinute();
            Tracer tracer = new Tracer(RuntimeEnvironment.getApplication(), "gateway");
            tracer.start();
            // After a minute on the clock the tracer has fetched its profile; await then waits
            // until it is parsed.
            Radio.idle(60000);
            assertTrue(Radio.await(() -> tracer.profiler.hasVersion()));
            assertEquals("1", tracer.profiler.profileVersion);
            // The profile's sampling time is held here in milliseconds, 60000.
            assertEquals(60000L, tracer.profiler.regexpNets.get(".*").timeSampling);

            tracer.engine.stateMachine.location.set(LocationTypes.FixSource.GPS, 52.5, 13.4);
            Radio.network("26201", TelephonyManager.NETWORK_TYPE_EDGE);
            Radio.inService();
            Radio.gsmCell(100, 2001);
            // Half a window with a position, cell and service.
            Radio.idle(30000);
            // no location for a next window
            tracer.engine.stateMachine.location.reset();
            Radio.idle(30000);
            // After the full minute, the window holding cell 2001 has closed and is stored as one
            // record.
            List<CellRecord> stored = tracer.engine.recordStore.loadRecords(0);
            assertEquals(1, stored.size());

            // Ten minutes on the clock reach the upload; await then runs until the store is empty.
            Radio.idle(600000);
            assertTrue(Radio.await(() -> tracer.engine.recordStore.countRecords() == 0));
            // The gateway received exactly the stored record's JSON, as a single line.
            assertEquals(List.of(stored.get(0).json), Files.readAllLines(records));
            tracer.stop();
        } finally {
            gateway.stop();
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void samplingPeriodDefaultsToOneDay() {
        // The tracer is only built, not started, to reach its profile parser.
        ProfileConfig profile = new Tracer(RuntimeEnvironment.getApplication(), "").profiler;
        profile.applyConfig("{\"NET_LIST\":[{\"TYPE\":\"ID\",\"ID\":\"26201\"}]}");
        // Without TIME_SAMPLING, an ID entry gets 24 × 3600 × 1000 = 86400000 ms.
        assertEquals(24 * 3600 * 1000L, profile.idNets.get("26201").timeSampling);
    }
}
