/*
 * Runs the SDK end to end as a printed walkthrough: a local gateway receives uploads, the service
 * is created and bound, and a client connection is enabled. The Radio helpers then script a GSM
 * cell, signal, GPS fixes, a download, a call and a ping. They move the clock so that a profile is
 * fetched, a one-minute report window closes and the stored report is uploaded. Each step and
 * listener callback prints to standard output, and the test ends by printing the records the
 * gateway wrote during this run. It asserts nothing.
 */
package com.obletia;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.obletia.client.ClientEnums;
import com.obletia.client.ConnectionListener;
import com.obletia.client.FeedbackReport;
import com.obletia.client.MeasurementListener;
import com.obletia.client.MeasurementResult;
import com.obletia.client.ObletiaConnection;
import com.obletia.location.LocationFix;
import com.obletia.location.LocationTypes;

import gateway.GatewayStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTrafficStats;

import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * The measurement SDK's client at work, with Robolectric as the device and the gateway stand-in as
 * the gateway. Run: mvn -B -q test -Dtest=SdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    @Test
    public void run() throws Exception {
        Path records = Paths.get("target/gateway/records.jsonl");
        try {
            // Binding the default port fails when it is already in use; the run then goes on
            // against whatever is listening there.
            GatewayStandIn.start(GatewayStandIn.DEFAULT_PORT, Paths.get("stubs/gateway/profile.json"), records);
        } catch (BindException e) {
            System.out.println("using the gateway stand-in already running on port " + GatewayStandIn.DEFAULT_PORT);
        }
        // Counts the lines already in the records file, so only records from this run are counted
        // and printed at the end.
        long seen = Files.exists(records) ? Files.readAllLines(records).size() : 0;

        // Created and registered for binding before the connection exists, so the connection's
        // bind reaches this service.
        Radio.service();
        ObletiaConnection connection = new ObletiaConnection(RuntimeEnvironment.getApplication());
        connection.setListener(new ConnectionListener() {
            public void onStateChanged() {
                System.out.println("client: state " + connection.getLocationState() + ", mode " + connection.getMode());
            }

            public void onLocationChanged(LocationFix location) {
                System.out.println("client: location " + location);
            }
        });
        connection.setMeasurementListener(new MeasurementListener() {
            public void onPingResult(long user, long channel, long peak) {
                System.out.println("client: result 304 (mobile downlink) " + user + " / " + channel + " / " + peak + " bit/s");
            }

            public void onFeedback(FeedbackReport feedback) {
                System.out.println("client: feedback " + feedback);
            }

            public void onDownloadResult(long user, long channel, long peak) {
                System.out.println("client: result 305 (mobile uplink) " + user + " / " + channel + " / " + peak + " bit/s");
            }

            public void onUploadResult(long user, long channel, long peak) {
                System.out.println("client: result 306 " + user + " / " + channel + " / " + peak + " bit/s");
            }

            public void onPeakResult(long user, long channel, long peak) {
                System.out.println("client: result 307 " + user + " / " + channel + " / " + peak + " bit/s");
            }
        });
        connection.setMode(LocationTypes.AccuracyMode.HIGH_ACCURACY);
        connection.start();
        connection.enable();
        // Runs the main looper until the connection reports active, for at most about 10 s. The
        // result is not checked.
        Radio.await(connection::isActive);

        System.out.println("device: GSM cell 100/2001 of 26201, -85 dBm, GPS fix");
        Radio.network("26201", TelephonyManager.NETWORK_TYPE_EDGE);
        Radio.inService();
        Radio.gsmCell(100, 2001);
        Radio.gsmSignal(-85);
        Radio.fix(LocationManager.GPS_PROVIDER, 52.5200, 13.4050, 8);
        // Waits until the fix has reached the client as a valid last location.
        Radio.await(() -> ObletiaConnection.getLastLocation().isValid());

        System.out.println("a minute later the service fetches its profile from the gateway");
        Context app = RuntimeEnvironment.getApplication();
        // The fetched profile is detected through its saved preferences entry, not through a
        // callback.
        Radio.idle(60000);
        Radio.await(() -> app.getSharedPreferences("com.obletia.service.meastracer", 0).contains("MeasTracerProfile"));
        // Aligns to just past a full minute, so the activity that follows falls in one report
        // window.
        Radio.startOfMinute();

        System.out.println("device: new fix and signal, then 1.8 s of downloading at 800 kbit/s");
        Radio.fix(LocationManager.GPS_PROVIDER, 52.5201, 13.4050, 8);
        Radio.gsmSignal(-87);
        // The counter stands at 30000 bytes before activity begins, so the download is measured
        // from there.
        ShadowTrafficStats.setMobileRxBytes(30000);
        Radio.dataActivity(TelephonyManager.DATA_ACTIVITY_IN);
        // Six steps of 300 ms, 1.8 s in all, each adding 30000 bytes. 30000 B per 300 ms is 100000
        // B/s, or 800 kbit/s, ending at 210000 bytes.
        for (int i = 2; i < 8; i++) {
            ShadowTrafficStats.setMobileRxBytes(30000 * i);
            Radio.idle(300);
        }
        Radio.dataActivity(TelephonyManager.DATA_ACTIVITY_NONE);
        Radio.settle();
        System.out.println("device: a call that ends after one second");
        // Sets idle first, so that the next OFFHOOK is a change from idle.
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        Radio.call(TelephonyManager.CALL_STATE_OFFHOOK);
        Radio.idle(1000);
        Radio.call(TelephonyManager.CALL_STATE_IDLE);
        Radio.settle();
        System.out.println("client: sends a ping result of 35 ms");
        connection.sendMeasurement(new MeasurementResult(ClientEnums.MeasurementType.MEAS_PING_TIME, 35));

        Radio.settle();
        System.out.println("the report window closes at the full minute; then the device switches its radio off");
        // Passes the full minute, so the window opened after startOfMinute closes.
        Radio.idle(60000);
        Radio.settle();
        Radio.service(ServiceState.STATE_POWER_OFF);
        System.out.println("the stored report is uploaded within ten minutes");
        // Up to 11 one-minute steps, stopping as soon as the records file has more lines than at
        // the start.
        for (int minute = 0; minute < 11 && lines(records) <= seen; minute++) {
            Radio.idle(60000);
            Radio.settle();
        }
        connection.disable();
        connection.stop();
        List<String> got = Files.readAllLines(records);
        System.out.println("gateway stand-in got " + (got.size() - seen) + " record(s) in " + records + ":");
        // Prints only the lines added in this run.
        got.subList((int) seen, got.size()).forEach(System.out::println);
    }

    /**
     * Counts the lines in the file. A missing file or a read error counts as 0, so the wait loop
     * keeps going.
     */
    private static long lines(Path file) {
        try {
            return Files.exists(file) ? Files.readAllLines(file).size() : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
