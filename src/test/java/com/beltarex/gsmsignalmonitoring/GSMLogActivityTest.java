/*
 * Checks the GSM log screen in Robolectric: how often a signal callback makes it redraw, that the
 * monitoring service's cells reach it through the shared multi-SIM monitor, and that a stored
 * strength row is shown and exported to CSV. A counting subclass replaces the redraw, so the first
 * two tests can count updateLog calls without a layout. The signal helper builds fixed GsmSignal
 * values for the maps passed to onSignalsChanged. The last test runs the real activity over a row
 * put in the application's data store first.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.ContentValues;
import android.os.Environment;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.SparseArray;
import android.widget.TextView;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.database.StrengthTable;
import com.beltarex.gsmlib.monitoring.GsmSignal;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.ui.connection.SectionsTest;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMApplication.class)
public class GSMLogActivityTest {

    /** Counts the log updates that the screen asks for. */
    static class CountingLogActivity extends GSMLogActivity {
        /**
         * Counts updateLog calls since construction. The reload flag is ignored, so a full reload
         * and an incremental one each count as one.
         */
        int updates;

        @Override
        protected void updateLog(boolean reload) {
            updates++;
        }
    }

    /**
     * Builds a GsmSignal whose availability and value never change, so a test changes a signal
     * only by putting a new object under its key.
     */
    private static GsmSignal signal(final boolean available, final int value) {
        return new GsmSignal() {
            @Override
            public boolean isAvailable() {
                return available;
            }

            @Override
            public int getValue() {
                return value;
            }
        };
    }

    @Test
    public void logFollowsStateChangesAndChangedSignalsAtMostOncePerSecond() {
        // The activity is constructed directly, without a lifecycle. Every call passes a null
        // TelephonyManager, so the decision to update rests on the state and the map alone.
        CountingLogActivity log = new CountingLogActivity();
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        SparseArray<GsmSignal> signals = new SparseArray<>();
        // Key 7 is unavailable and key 9 carries the value. Raising 9 from 20 to 21 below is the
        // only signal change in the sequence.
        signals.put(7, signal(false, 0));
        signals.put(9, signal(true, 20));

        // Nothing moves the clock between these calls, so the third call falls within one second
        // of the second. Each call adds at most one update.
        log.onSignalsChanged(null, state, signals);
        assertEquals("a new service state", 1, log.updates);
        log.onSignalsChanged(null, state, signals);
        assertEquals("the first signal", 2, log.updates);
        log.onSignalsChanged(null, state, signals);
        assertEquals("the same signal within a second", 2, log.updates);
        signals.put(9, signal(true, 21));
        log.onSignalsChanged(null, state, signals);
        assertEquals("a changed signal", 3, log.updates);
        // A null service state leaves the count unchanged, even though the map still holds the
        // changed signal.
        log.onSignalsChanged(null, null, signals);
        assertEquals("no service state", 3, log.updates);
        state.setState(ServiceState.STATE_OUT_OF_SERVICE);
        // An empty map with a new state still updates, so a change of state needs no signal.
        log.onSignalsChanged(null, state, new SparseArray<GsmSignal>());
        assertEquals("out of service", 4, log.updates);
    }

    @Test
    public void theRunningServiceHandsTheActiveSimsCellsToTheScreen() {
        // The first argument, 0x1234, is the key under which the cell is read from the delivered
        // map below.
        CellFeed.gsm(0x1234, 7, -73);
        Robolectric.buildService(MonitoringService.class).create();
        // A one-element array, because the anonymous subclass cannot assign a local variable of
        // the test.
        final SparseArray<?>[] seen = new SparseArray<?>[1];
        CountingLogActivity log = new CountingLogActivity() {
            @Override
            public void onSignalsChanged(TelephonyManager tm, ServiceState serviceState, SparseArray gsmSignalsMap) {
                seen[0] = gsmSignalsMap;
                // Calling super keeps the counting path, which the last assertion depends on.
                super.onSignalsChanged(tm, serviceState, gsmSignalsMap);
            }
        };
        MonitoringApplication.getMultiSimMonitor().addListener(log);
        // Moves the main looper two seconds ahead, running what the service has posted or delayed
        // in that time.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        GsmSignal cell = (GsmSignal) seen[0].get(0x1234);
        assertTrue(cell.isAvailable());
        // 20 is -73 dBm on the GSM ASU scale: (-73 + 113) / 2 = 20.
        assertEquals(20, cell.getValue());
        assertTrue(log.updates > 0);
        // The monitor is reached through a static getter, so the listener is removed to stop it
        // calling this activity after the test.
        MonitoringApplication.getMultiSimMonitor().removeListener(log);
    }

    @Test
    public void screenShowsTheLogSectionAndItsSaveButtonExports() throws Exception {
        // Granted before the activity is built, so setup() runs with the phone-state permission
        // already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        ArrayList<ContentValues> rows = new ArrayList<>();
        // One row stamped a minute before now, with 0x1234 among its values. 0x1234 is 4660 in
        // decimal, the text the log section is waited on for.
        rows.add(StrengthTable.buildValues(System.currentTimeMillis() - 60000, "00101", 0x1234, 7, -71,
                Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, true, -1));
        MonitoringApplication.getDataStore().strength.insertAll(rows);
        ActivityController<GSMLogActivity> controller = Robolectric.buildActivity(GSMLogActivity.class).setup();
        GSMLogActivity activity = controller.get();
        SectionsTest.waitFor(() -> ((TextView) activity.findViewById(R.id.log_sim1)).getText().toString().contains("4660"));

        // Makes sure the external storage directory exists before the save button starts the
        // export.
        Environment.getExternalStorageDirectory().mkdirs();
        activity.findViewById(R.id.log_save_button).performClick();
        // Waits for the dialog's view as well as the fragment, since its details text is read
        // next.
        SectionsTest.waitFor(() -> activity.getFragmentManager().findFragmentByTag("ExportCompleteDialog") != null
                && activity.getFragmentManager().findFragmentByTag("ExportCompleteDialog").getView() != null);
        Fragment dialog = activity.getFragmentManager().findFragmentByTag("ExportCompleteDialog");
        // The dialog's details text is taken as the path of the written CSV file. A missing file
        // has length 0 and fails the check.
        File csv = new File(((TextView) dialog.getView().findViewById(R.id.dialog_details)).getText().toString());
        assertTrue(csv.length() > 0);
        // Runs the rest of the lifecycle so the activity is torn down.
        controller.pause().stop().destroy();
    }
}
