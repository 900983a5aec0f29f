/*
 * Runs MonitoringService against a simulated LTE radio and reads back what it wrote to its SQLite
 * database. The radio is set before each test. The service is then created, and the main looper is
 * advanced two seconds so it records readings. The stored rows, the foreground notification and
 * the application state are checked before and after destroy.
 */
package com.beltarex.gsmlib.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.app.MonitoringApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MonitoringServiceTest {
    private MonitoringApplication app;

    @Before
    public void feedRadio() {
        app = MonitoringApplication.getInstance();
        // Two LTE cells on area 77. The first, flagged true, is the serving cell, with id 0x12345
        // (74565, the id the query below filters on) at -95; the second is a neighbour.
        CellFeed.radio(TelephonyManager.NETWORK_TYPE_LTE,
                CellFeed.lte(true, 0x12345, 77, -95, -70),
                CellFeed.lte(false, 0x12346, 77, -110, -85));
    }

    @Test
    public void startStoresReadingsInForegroundAndStopUndoesIt() {
        ShadowTrafficStats.setMobileRxBytes(1000000000);
        ShadowTrafficStats.setMobileTxBytes(1000000000);
        ServiceController<MonitoringService> controller = Robolectric.buildService(MonitoringService.class).create();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("common_notifications", notification.getChannelId());
        assertEquals(MonitoringState.ServiceOn, app.getServiceState());
        String text = shadowOf(notification).getContentText().toString();
        assertTrue(text, text.startsWith("In service, Test LTE, -95 dBm"));

        // the latest row of the serving cell, and the start mark before all readings
        assertEquals("77 -95 1 0 -1", row("SELECT c_area_code, m_rsrp, m_serving_cell_flag, m_service_state,"
                + " m_sim_slot_index FROM Strength JOIN Cells ON m_c_id = Cells._id WHERE c_raw_cid = 74565"
                + " ORDER BY Strength._id DESC"));
        // The oldest row has state -1 and is joined to a cell row with raw id -1; state -2 is
        // appended at stop. LogFormatter writes these same codes as Monitoring started and
        // Monitoring stopped.
        assertEquals("-1 -1", row("SELECT m_service_state, c_raw_cid FROM Strength JOIN Cells ON m_c_id = Cells._id"));
        assertTrue(MonitoringApplication.getDataStore().speed.count() >= 2);
        // the first speed sample has no baseline to measure against
        assertEquals("-1", row("SELECT s_speed FROM Speed ORDER BY _id"));

        controller.destroy();
        assertEquals(MonitoringState.ServiceOff, app.getServiceState());
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        assertEquals("-2", row("SELECT m_service_state FROM Strength ORDER BY _id DESC"));
    }

    /**
     * Returns the first row of the query, its columns joined by single spaces. It opens the
     * service's database file by name and closes it again on each call.
     */
    private String row(String sql) {
        SQLiteDatabase db = app.openOrCreateDatabase("database.db", 0, null);
        Cursor cursor = db.rawQuery(sql, null);
        StringBuilder values = new StringBuilder();
        cursor.moveToFirst();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            values.append(i > 0 ? " " : "").append(cursor.getString(i));
        }
        cursor.close();
        db.close();
        return values.toString();
    }
}
