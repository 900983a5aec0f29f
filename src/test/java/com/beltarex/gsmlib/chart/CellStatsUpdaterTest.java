/*
 * Tests CellStatsUpdater on strength rows inserted straight into the data store. The updater
 * reports its entries to a listener through the main looper, so the test sleeps and idles the
 * looper until they arrive. Each row's stay lasts until the next row.
 */
package com.beltarex.gsmlib.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.database.StrengthTable;
import com.beltarex.gsmlib.model.CellStatsEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The stats shares: time between serving-cell rows, over the stats window, largest first. */
@RunWith(RobolectricTestRunner.class)
public class CellStatsUpdaterTest {
    private final ArrayList<ContentValues> rows = new ArrayList<>();
    private List<CellStatsEntry> entries;
    private int slot;

    private void row(long time, int cid, int networkType, int rssi, int rsrp) {
        // EDGE rows pass Integer.MAX_VALUE as rsrp and carry their level in rssi.
        rows.add(StrengthTable.buildValues(time, "00101", cid, 7, rssi, rsrp, networkType,
                ServiceState.STATE_IN_SERVICE, true, -1));
    }

    @Test
    public void sharesLevelsAndOrder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        long now = System.currentTimeMillis();
        int edge = TelephonyManager.NETWORK_TYPE_EDGE;
        row(now - 2 * 3600000L, 9, edge, -50, Integer.MAX_VALUE); // before the 60 min window
        // Stays: cell 1 from -60 s to -40 s and from -30 s to 0, 50 s in all; cell 3 from -40 s to
        // -35 s; cell 2 from -35 s to -30 s. That is 5 s each for cells 2 and 3, out of a 60 s
        // span.
        row(now - 60000, 1, edge, -70, Integer.MAX_VALUE);
        row(now - 40000, 3, TelephonyManager.NETWORK_TYPE_LTE, -60, -100);
        row(now - 35000, 2, edge, 0, Integer.MAX_VALUE);
        row(now - 30000, 1, edge, -80, Integer.MAX_VALUE);
        row(now, 4, edge, -90, Integer.MAX_VALUE); // ends the last stay, has none of its own
        MonitoringApplication.getDataStore().strength.insertAll(rows);

        CellStatsUpdater updater = new CellStatsUpdater();
        updater.setListener((s, e) -> {
            slot = s;
            entries = e;
        });
        updater.start();
        // Up to 200 rounds of 25 ms, about 5 s, waiting for the result while the main looper
        // delivers the listener call.
        for (int i = 0; i < 200 && entries == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        updater.stop();
        assertNotNull(entries);

        // The listener's slot is -1 because no SIM is set up.
        assertEquals(-1, slot); // no SIM
        // Cells 9 and 4 have no stay inside the window, which leaves three entries.
        assertEquals(3, entries.size());
        CellStatsEntry first = entries.get(0);
        assertEquals(1, first.cellId);
        // Cell 1 held 50 of 60 s: 50 * 100 / 60 = 83.33 percent.
        assertEquals(50 * 100 / 60d, first.percentage, 1e-9);
        // Cell 1's levels are the RSSI values of its two rows, -80 and -70.
        assertEquals(-80, first.minLevel);
        assertEquals(-70, first.maxLevel);
        // Equal shares keep the cells' order; LTE levels are RSRP; a cell without levels has 0.
        assertEquals(2, entries.get(1).cellId);
        // Cell 2's only row has RSSI 0.
        assertEquals(0, entries.get(1).maxLevel);
        assertEquals(3, entries.get(2).cellId);
        assertEquals(5 * 100 / 60d, entries.get(2).percentage, 1e-9);
        // Cell 3's level is its RSRP of -100, while its RSSI of -60 is not used.
        assertEquals(-100, entries.get(2).minLevel);
        assertEquals(4, entries.get(2).networkRank);
    }
}
