/*
 * Checks the monitoring screen's sections 1 to 4 (strength chart, speed chart, log and stats)
 * against rows written straight into the program's strength, speed and location tables, along with
 * their exports. Each test sets the SIM count with sims, writes rows with store, and then calls
 * open, which builds a fresh activity, clicks the drawer item and idles the looper. The controller
 * is kept so that tearDown can wind the activity down. The sections fill asynchronously, so
 * waitFor polls the main looper before any assertion. Exports go through saveDialog and
 * exportDialog, and save also checks the dialog's open and share intents against the written file.
 */
package com.beltarex.gsmlib.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.database.StrengthTable;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.achartengine.GraphicalView;

/** Sections 1 to 4 opened from the drawer, on rows stored through the program's own tables. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h720dp")
public class SectionsTest {
    private Application app;
    private ActivityController<MonitoringBaseActivity> controller;
    private MonitoringBaseActivity activity;
    /**
     * Taken once per test instance, so the stored rows and the sections' time windows share one
     * reference point.
     */
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The phone-state and coarse-location permissions are granted before any activity is
        // built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @After
    public void tearDown() {
        // controller is null when a test never opened a section; the activity is wound down before
        // SimSlots is cleared.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        SimSlots.reset();
    }

    private void sims(int count) {
        ShadowSubscriptionManager subscriptions = shadowOf(app.getSystemService(SubscriptionManager.class));
        // Any count other than 1 sets up two SIMs, in slots 0 and 1 with ids 1 and 2.
        if (count == 1) {
            subscriptions.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo());
        } else {
            subscriptions.setActiveSubscriptionInfos(SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo(),
                    SubscriptionInfoBuilder.newBuilder().setId(2).setSimSlotIndex(1).buildSubscriptionInfo());
        }
        // SimSlots is reset after the subscriptions change, so it doesn't keep the earlier SIM
        // count.
        SimSlots.reset();
    }

    private static void store(long time, int cid, int lac, int rssi, int rsrp, int networkType, int state, int slot) {
        ArrayList<android.content.ContentValues> rows = new ArrayList<>();
        // One strength row for operator 00101; the tests pass Integer.MAX_VALUE as RSRP on EDGE
        // rows and 0 as RSSI on LTE rows.
        rows.add(StrengthTable.buildValues(time, "00101", cid, lac, rssi, rsrp, networkType, state, true, slot));
        MonitoringApplication.getDataStore().strength.insertAll(rows);
    }

    private void open(int section) {
        // Each call builds a new activity and replaces controller, so tearDown only winds down the
        // last one.
        controller = Robolectric.buildActivity(MonitoringBaseActivity.class).setup();
        activity = controller.get();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        shadowOf(drawer).performItemClick(section);
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (at most 5 s); background work goes on meanwhile. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 25 ms give the 5 s bound; the final assertTrue makes a timeout fail the
        // test instead of falling through.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static Bitmap decode(File png) throws java.io.IOException {
        byte[] bytes = Files.readAllBytes(png.toPath());
        // A file that doesn't decode gives null, and the caller's getWidth then throws, so this
        // checks for a real image and not just a non-empty file.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Saves through the action bar, then checks the dialog's open and share intents name the file. */
    private File save(String mimeType) throws InterruptedException {
        // The storage is mounted: the exports write under its root.
        Environment.getExternalStorageDirectory().mkdirs();
        // The filters carry the export's mime type and CATEGORY_DEFAULT, which implicit activity
        // intents need for a match, so the view and share intents resolve to the activity
        // registered below.
        IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
        IntentFilter sender = new IntentFilter(Intent.ACTION_SEND);
        viewer.addCategory(Intent.CATEGORY_DEFAULT);
        sender.addCategory(Intent.CATEGORY_DEFAULT);
        // A malformed mime type can only come from the caller, so it is rethrown as an assertion
        // failure.
        try {
            viewer.addDataType(mimeType);
            sender.addDataType(mimeType);
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        ComponentName other = new ComponentName("org.example.viewer", "org.example.viewer.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(other, sender);

        View dialog = saveDialog();
        // The dialog's details text is the full path of the written file.
        File file = new File(((TextView) dialog.findViewById(R.id.dialog_details)).getText().toString());
        assertTrue(file.length() > 0);

        dialog.findViewById(R.id.dialog_open).performClick();
        // The started activity carries the actual view intent in EXTRA_INTENT; its data path must
        // end with the file's name.
        Intent open = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(mimeType, open.getType());
        assertTrue(open.getData().getPath().endsWith(file.getName()));
        dialog.findViewById(R.id.dialog_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share must send, as EXTRA_STREAM, the same URI that open views.
        assertEquals(open.getData(), share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
        return file;
    }

    private View saveDialog() throws InterruptedException {
        activity.findViewById(R.id.action_bar_save).performClick();
        return exportDialog();
    }

    private View exportDialog() throws InterruptedException {
        // The export finishes off the main thread; the dialog only counts once its fragment exists
        // and has a view, because the checks read views from it.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("ExportCompleteDialog") != null
                && activity.getFragmentManager().findFragmentByTag("ExportCompleteDialog").getView() != null);
        return activity.getFragmentManager().findFragmentByTag("ExportCompleteDialog").getView();
    }

    @Test
    public void exportWithoutStorageSaysSo() throws Exception {
        sims(1);
        // With the storage root gone, the log export fails: the dialog shows export_failed and
        // hides open and share.
        Environment.getExternalStorageDirectory().delete();
        open(3);
        View dialog = saveDialog();
        assertEquals(app.getString(R.string.export_failed), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_open).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_share).getVisibility());
    }

    @Test
    public void strengthChartShowsEachSimsCellsAndSavesPng() throws Exception {
        sims(2);
        // Slot 0 has cell 0x1234 twice within the last 20 s and 0x4321 five minutes ago; slot 1
        // has the LTE cell 0x2345.
        store(now - 20000, 0x1234, 7, -71, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 10000, 0x1234, 7, -75, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 300000, 0x4321, 7, -90, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 15000, 0x2345, 9, 0, -101, TelephonyManager.NETWORK_TYPE_LTE, ServiceState.STATE_IN_SERVICE, 1);
        open(1);

        // The legends fill once the chart data has loaded.
        waitFor(() -> text(R.id.strength_chart_sim2_legend).length() > 0);
        // 0x1234 = 4660; the cell seen 5 minutes ago is out of the 60 s window.
        assertTrue(text(R.id.strength_chart_sim1_legend).contains("4660"));
        // 0x4321 = 17185 must not appear.
        assertFalse(text(R.id.strength_chart_sim1_legend).contains("17185"));
        // 0x2345 = 9029 = 35 * 256 + 69, shown as "35-69" for the LTE cell.
        assertTrue(text(R.id.strength_chart_sim2_legend).contains("35-69"));
        // Once drawn, each chart container holds a GraphicalView as its first child.
        assertTrue(((ViewGroup) activity.findViewById(R.id.strength_chart_sim1)).getChildAt(0) instanceof GraphicalView);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.strength_chart_sim2).getVisibility());

        File png = save("image/png");
        assertTrue(png.getName().startsWith("chart-strength_"));
        // The saved PNG must decode to an image with a width.
        assertTrue(decode(png).getWidth() > 0);
    }

    @Test
    public void speedChartDrawsUplinkAndSavesPng() throws Exception {
        sims(1);
        // Ten samples one second apart, from 10 s ago to 1 s ago; the second value runs from 30000
        // down to 21000 while the third stays at 40000.
        for (int i = 10; i > 0; i--) {
            MonitoringApplication.getDataStore().speed.insertSamples(now - i * 1000, 20000 + i * 1000, 40000);
        }
        open(2);

        // The downlink container gains a child once the chart has been built.
        waitFor(() -> ((ViewGroup) activity.findViewById(R.id.speed_chart_downlink)).getChildCount() > 0);
        File png = save("image/png");
        assertTrue(png.getName().startsWith("chart-speed_"));
        // The uplink line shows in its colour.
        Bitmap bitmap = decode(png);
        // Scans every pixel for an exact match of the uplink line's ARGB colour; a single match is
        // enough.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        boolean uplink = false;
        for (int pixel : pixels) {
            uplink |= pixel == 0xffb59750;
        }
        assertTrue(uplink);
    }

    @Test
    public void logShowsServingCellsAndSavesCsvWithDelimiter() throws Exception {
        sims(1);
        // The log export separates its CSV fields with this delimiter, as the line checks below
        // show.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_key_pref_log_delimiter), ";").commit();
        // Five hours old, outside the 3 h log window; 0x1111 = 4369.
        store(now - 5 * 3600000L, 0x1111, 7, -60, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        // 0x1234 = 4660 two minutes ago on EDGE, then 0x2345 = "35-69" one minute ago on LTE with
        // area 300.
        store(now - 120000, 0x1234, 7, -71, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 60000, 0x2345, 300, 0, -101, TelephonyManager.NETWORK_TYPE_LTE, ServiceState.STATE_IN_SERVICE, 0);
        open(3);

        waitFor(() -> text(R.id.log_sim1).contains("35-69"));
        assertTrue(text(R.id.log_sim1).contains("4660"));
        // Older than the 3 h log window.
        assertFalse(text(R.id.log_sim1).contains("4369"));
        // While shown, the log takes in new rows.
        store(now - 1000, 0x3456, 7, -65, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        // Moving the main looper's clock on by 2 s runs whatever the shown log has scheduled;
        // waitFor then looks for 0x3456 = 13398.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> text(R.id.log_sim1).contains("13398"));

        File csv = save("text/csv");
        assertTrue(csv.getName().startsWith("log-short_"));
        // Lines end in CRLF, so splitting on \r\n gives the header and one string per row.
        String[] lines = new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8).split("\r\n");
        assertEquals("Time;LAC/TAC;CID;RSSI;RSRP", lines[0]);
        // A state row comes before the cells: "In service" in the second column and the three
        // columns after it empty.
        assertTrue(lines[1].endsWith(";In service;;;"));
        assertTrue(lines[2].endsWith(";7;4660;-71;"));
        // EDGE rows leave RSRP empty, while the LTE row prints "-" for RSSI and then its RSRP.
        assertTrue(lines[3].endsWith(";300;35-69;-;-101"));
        assertTrue(lines[4].endsWith(";7;13398;-65;"));
        // One state row and three cell rows; the five-hour-old cell is not exported either.
        assertEquals(5, lines.length);
    }

    @Test
    public void logOfTwoSimsAsksWhichToSave() throws Exception {
        sims(2);
        // SIM 1 has 4660 on area 7, and SIM 2 has "35-69" on area 300.
        store(now - 60000, 0x1234, 7, -71, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 30000, 0x2345, 300, 0, -101, TelephonyManager.NETWORK_TYPE_LTE, ServiceState.STATE_IN_SERVICE, 1);
        // The detailed log names a cell's location only where cell id and area code both match (the default search).
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.preference_key_pref_log_type), "2").commit();
        ArrayList<android.content.ContentValues> locations = new ArrayList<>();
        // Tower A matches cid 0x1234 with area 7; Tower B has area 301 against the stored 300, so
        // it must not show.
        for (Object[] location : new Object[][]{{0x1234, 7, "Tower A"}, {0x2345, 301, "Tower B"}}) {
            android.content.ContentValues row = new android.content.ContentValues();
            row.put("l_raw_cid", (Integer) location[0]);
            row.put("l_ac", (Integer) location[1]);
            row.put("l_cell_data", (String) location[2]);
            locations.add(row);
        }
        MonitoringApplication.getDataStore().locations.insertAll(locations);
        open(3);
        waitFor(() -> text(R.id.log_sim2).contains("35-69"));
        assertTrue(text(R.id.log_sim1).contains("4660"));
        assertTrue(text(R.id.log_sim1).contains("Tower A"));
        assertFalse(text(R.id.log_sim2).contains("Tower B"));

        // Recreates the storage root so the export can write.
        Environment.getExternalStorageDirectory().mkdirs();
        // With two SIMs, saving first asks which SIM to export; choosing SIM 2 exports only that
        // SIM's log.
        activity.findViewById(R.id.action_bar_save).performClick();
        ShadowLooper.idleMainLooper();
        activity.getFragmentManager().findFragmentByTag("SimCardDialog").getView().findViewById(R.id.dialog_sim_2).performClick();
        View dialog = exportDialog();
        String csv = new String(Files.readAllBytes(new File(((TextView) dialog.findViewById(R.id.dialog_details)).getText().toString()).toPath()),
                StandardCharsets.UTF_8);
        // This export separates fields with commas; SIM 2's cell is in it and SIM 1's 4660 is not.
        assertTrue(csv.contains(",35-69,"));
        assertFalse(csv.contains("4660"));
    }

    @Test
    public void statsShowEachCellsShareOfTime() throws Exception {
        sims(1);
        store(now - 50000, 0x1234, 7, -70, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 20000, 0x2345, 9, 0, -101, TelephonyManager.NETWORK_TYPE_LTE, ServiceState.STATE_IN_SERVICE, 0);
        store(now - 10000, 0x1234, 7, -80, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        store(now, 0x1234, 7, -75, Integer.MAX_VALUE, TelephonyManager.NETWORK_TYPE_EDGE, ServiceState.STATE_IN_SERVICE, 0);
        open(4);

        waitFor(() -> text(R.id.stats_sim1_legend).length() > 0);
        // 4660 served 30 s + 10 s of 50 s, 35-69 the 10 s between.
        String[] rows = text(R.id.stats_sim1_legend).split("\n");
        // Each row counts until the next one, so the row stored at now adds no time. 4660 saw -70,
        // -80 and -75, giving -80…-70, and the LTE cell's single RSRP of -101 gives -101…-101.
        assertEquals(2, rows.length);
        assertTrue(rows[0], rows[0].contains("4660 80.0% -80…-70 dBm"));
        assertTrue(rows[1], rows[1].contains("35-69 20.0% -101…-101 dBm"));
        assertTrue(((ViewGroup) activity.findViewById(R.id.stats_sim1_chart)).getChildAt(0) instanceof GraphicalView);
        // The stats section hides the save button.
        assertEquals(View.GONE, activity.findViewById(R.id.action_bar_save).getVisibility());
    }

    /** The service stores a spell without cells in its state: the log shows it, the stats count it to no cell. */
    @Test
    public void outOfServiceWithoutCellsShowsInLogAndIsNotCountedToTheCell() throws Exception {
        // One registered LTE cell, which the service's first update stores as in service.
        ShadowTelephonyManager radio = CellFeed.radio(TelephonyManager.NETWORK_TYPE_LTE, CellFeed.lte(true, 0x12345, 77, -95, -70));
        ServiceController<MonitoringService> service = Robolectric.buildService(MonitoringService.class).create();
        ShadowLooper.idleMainLooper();
        // The radio then drops its cells and reports out of service, for roughly the 300 ms slept
        // below, before the cell is fed again.
        radio.setAllCellInfo(List.of());
        ServiceState outOfService = new ServiceState();
        outOfService.setState(ServiceState.STATE_OUT_OF_SERVICE);
        radio.setServiceState(outOfService);
        Thread.sleep(300);
        CellFeed.radio(TelephonyManager.NETWORK_TYPE_LTE, CellFeed.lte(true, 0x12345, 77, -95, -70));
        service.destroy();

        // The cell's counted duration must stay under the 300 ms slept, so the spell without cells
        // was not added to it; if 0x12345 is missing, get returns null and the test throws.
        assertTrue(MonitoringApplication.getDataStore().strength.getCellStats(0, -1).get(0x12345).duration < 300);
        open(3);
        // The spell's "Out of service" follows the cell's "In service".
        waitFor(() -> text(R.id.log_sim1).lastIndexOf("Out of service") > text(R.id.log_sim1).indexOf("In service"));
    }
}
