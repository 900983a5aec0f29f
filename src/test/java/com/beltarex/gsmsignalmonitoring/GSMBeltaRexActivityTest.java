/*
 * Exercises the tabs of GSMBeltaRexActivity against a real cell database. setUp stores two known
 * cells, 1234 and 4000, under LAC 100 for operator 25001, and starts the activity. Each test
 * writes its measurings through serving and closes the helper. It then switches tab or calls the
 * activity's update methods directly. texts collects text views depth first, so whole rows can be
 * compared as lists.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltarex.util.CellDatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMBeltaRexApplication.class)
public class GSMBeltaRexActivityTest {
    /**
     * Taken once per test, so every measuring time is relative to the same instant.
     */
    private final long now = System.currentTimeMillis();
    private CellDatabaseHelper db;
    private GSMBeltaRexActivity activity;

    @Before
    public void setUp() {
        db = new CellDatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertCell(1234, 100, "25001");
        db.insertCell(4000, 100, "25001");
        activity = Robolectric.buildActivity(GSMBeltaRexActivity.class).setup().get();
    }

    private void serving(long time, int cid) {
        // Stores a reading at -80 dBm on EDGE for LAC 100; the final 1 marks it as the serving
        // cell.
        db.insertMeasuring(time, cid, 100, -80, TelephonyManager.NETWORK_TYPE_EDGE, 1);
    }

    private void showTab(String tag) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
        // Runs the work the tab change queued on the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> texts(int id) {
        List<String> texts = new ArrayList<String>();
        collect((ViewGroup) activity.findViewById(id), texts);
        return texts;
    }

    /**
     * Walks the children in order and recurses into nested groups, so texts come out in the order
     * the rows appear.
     */
    private static void collect(ViewGroup group, List<String> texts) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof TextView) texts.add(((TextView) group.getChildAt(i)).getText().toString());
            else if (group.getChildAt(i) instanceof ViewGroup) collect((ViewGroup) group.getChildAt(i), texts);
        }
    }

    /**
     * The log lists serving cell changes in the hours before the last measuring; a cell seen again
     * within a minute is not listed twice, while the first row always is.
     */
    @Test
    public void logListsServingCellChanges() {
        // The log window is anchored to the last measuring, an hour before now, and not to the
        // current time.
        long last = now - 60 * 60 * 1000;
        serving(last - 4 * 60 * 60 * 1000, 4000);   // before the 3 hour window
        serving(last - 300000, 9999);               // no Cells row: shown as cell 0
        serving(last - 200000, 1234);
        serving(last - 190000, 1234);               // same cell within a minute
        serving(last - 100000, 1234);               // same cell after more than a minute
        serving(last - 90000, 4000);
        db.insertMeasuring(last, 4000, 100, -90, 0, 0); // not the serving cell
        db.close();

        showTab("log");

        List<String> cells = new ArrayList<String>();
        for (String text : texts(R.id.log_table)) {
            if (!text.contains(":")) cells.add(text);   // leaves out the times
        }
        // 9999 yields cid 0 and LAC 0. 1234 appears at -200 s and again at -100 s, 100 s later,
        // while the -190 s row comes only 10 s after and is dropped. 4000 at -90 s follows. The
        // row that is not the serving cell and the row four hours back are absent.
        assertEquals(Arrays.asList("0", "0", "1234", "100", "1234", "100", "4000", "100"), cells);
    }

    /** Stats share the last hour's serving time among the cells; the description counts it in minutes. */
    @Test
    public void statsCountServingTimeOfTheLastHour() {
        serving(now - 2 * 60 * 60 * 1000, 4000);   // before the hour: its time is not counted
        serving(now - 50000, 1234);
        serving(now - 20000, 4000);
        serving(now - 10000, 1234);
        db.close();

        showTab("stat");

        // The description is the first text in the container, and the chart follows it as child 1.
        assertEquals("Time in each cell over 1 min", texts(R.id.stats_container).get(0));
        // 1234 served 30 s and 4000 the 10 s between; the row from before the hour adds nothing.
        View chart = ((ViewGroup) activity.findViewById(R.id.stats_container)).getChildAt(1);
        // The chart gets a 300 by 300 layout so it has a size to draw into. The bare Canvas
        // records the drawn text in its shadow.
        chart.layout(0, 0, 300, 300);
        Canvas canvas = new Canvas();
        chart.draw(canvas);
        assertEquals(2, shadowOf(canvas).getTextHistoryCount());
        // 30 s out of the 40 counted seconds is 75.0%, and 10 s is 25.0%. Each label ends with two
        // spaces.
        assertEquals("1234 (75.0%)  ", shadowOf(canvas).getDrawnTextEvent(0).text);
        assertEquals("4000 (25.0%)  ", shadowOf(canvas).getDrawnTextEvent(1).text);
    }

    /** The summary shows the cells in hex with their dBm, and the imported location of each. */
    @Test
    public void summaryShowsServiceAndCells() {
        ContentValues location = new ContentValues();
        location.put("l_cell_id", 1234);
        location.put("l_cell_op_num", "25001");
        location.put("l_cell_data", "Tower");
        location.put("l_cell_latitude", 55.5);
        location.put("l_cell_longitude", 37.5);
        // Only cell 1234 gets a location, so the neighbour's location field stays empty.
        db.getWritableDatabase().insert("Locations", null, location);
        db.close();
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_hex_format", true).putBoolean("pref_display_location_data", true).commit();
        TelephonyManager tm = activity.getSystemService(TelephonyManager.class);
        shadowOf(tm).setNetworkOperator("25001");
        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        state.setOperatorName("Operator", "Op", "25001");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(100, 1234);

        // The update methods are called directly, so no service or listener is needed.
        activity.updateServiceState(state, "Operator");
        activity.updateSignalInfo(cell, GSMBeltaRexServiceTest.gsmSignal(-83), tm);
        activity.updateNeighboringCells(Arrays.asList(new NeighboringCellInfo(10, "00000FA0", TelephonyManager.NETWORK_TYPE_EDGE),
                new NeighboringCellInfo(12, "00640FA0", TelephonyManager.NETWORK_TYPE_EDGE)), tm);

        // The operator number 25001 is split into MCC 250 and MNC 01.
        assertEquals("In service 250 01", text(R.id.summary_status) + " " + text(R.id.summary_mcc) + " " + text(R.id.summary_mnc));
        // In hex, 1234 is 4d2 and LAC 100 is 64. The location shows its data with latitude and
        // longitude.
        assertEquals(Arrays.asList("4d2", "64", "-83 dBm", "Tower (55.5, 37.5)"), texts(R.id.summary_serving_cell));
        // The neighbour without a LAC is left out.
        assertEquals(Arrays.asList("fa0", "64", "-89 dBm", ""), texts(R.id.summary_neighbors));
    }

    /** The chart tab draws the chart as soon as it is chosen. */
    @Test
    public void chartTabShowsChart() {
        serving(now - 10000, 1234);
        db.close();

        showTab("chart");

        // One chart view is added to the container, built from the single measuring.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.chart_container)).getChildCount());
    }
}
