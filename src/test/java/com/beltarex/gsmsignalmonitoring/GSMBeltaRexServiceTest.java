/*
 * Checks that GSMBeltaRexService writes each signal reading into the cell database and the
 * notification. The shadow TelephonyManager supplies the operator, network type, service state and
 * cell location. Every setSignalStrength call reaches the service as a new reading, and the
 * neighbours are taken from the service's neighboringCells field at that moment. The activity
 * tests also use gsmSignal to build a GSM-only reading and rows to read tables back as strings
 * joined by spaces.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NeighboringCellInfo;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.beltarex.util.CellDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMBeltaRexApplication.class)
public class GSMBeltaRexServiceTest {

    /**
     * Only the GSM part carries a value: the dBm as RSSI, a bit error rate of 0, and a timing
     * advance of Integer.MAX_VALUE, the platform's unavailable value. The other technologies keep
     * their defaults.
     */
    static SignalStrength gsmSignal(int dbm) {
        return new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(dbm, 0, Integer.MAX_VALUE),
                new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
    }

    /**
     * Opens its own helper and returns each row as the string values of its columns joined by
     * single spaces. It closes both the cursor and the database, so tests can call it between
     * writes.
     */
    static List<String> rows(String sql) {
        SQLiteDatabase db = new CellDatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery(sql, null);
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : " ").append(c.getString(i));
            rows.add(row.toString());
        }
        c.close();
        db.close();
        return rows;
    }

    /**
     * Each signal reading logs the operator and cells once, a measuring per visible cell and a row
     * for the cell no longer seen, and shows the serving cell in the notification.
     */
    @Test
    public void signalReadingsAreLoggedIntoTheCellDatabase() {
        TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        ShadowTelephonyManager shadowTm = shadowOf(tm);
        shadowTm.setNetworkOperator("25001");
        // NETWORK_TYPE_EDGE is stored as 2, which shows in the last column of every measuring.
        shadowTm.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        GSMBeltaRexService service = Robolectric.setupService(GSMBeltaRexService.class);

        ServiceState state = new ServiceState();
        state.setState(ServiceState.STATE_IN_SERVICE);
        state.setOperatorName("Operator", "Op", "25001");
        shadowTm.setServiceState(state);
        GsmCellLocation location = new GsmCellLocation();
        location.setLacAndCid(100, 1234);
        shadowTm.setCellLocation(location);
        // The field is read when a reading arrives, so it must be set before each
        // setSignalStrength.
        service.neighboringCells = Arrays.asList(new NeighboringCellInfo(10, "00640FA0", TelephonyManager.NETWORK_TYPE_EDGE));
        shadowTm.setSignalStrength(gsmSignal(-83));
        // The neighbour is gone at the next reading.
        service.neighboringCells = null;
        shadowTm.setSignalStrength(gsmSignal(-81));

        // Two readings with the same operator and cells still give one Operators row and one Cells
        // row for each cell.
        assertEquals(Arrays.asList("Operator 25001"), rows("SELECT o_name, o_op_num FROM Operators"));
        assertEquals(Arrays.asList("1234 100 25001", "4000 100 25001"), rows("SELECT c_cid, c_lac, c_op_num FROM Cells ORDER BY c_cid"));
        // The neighbour's RSSI of 10 ASU becomes 2 * 10 - 113 = -93 dBm. At the second reading the
        // neighbour is missing, so it gets a row with Integer.MIN_VALUE as its strength and a
        // serving flag of 0.
        assertEquals(Arrays.asList("1234 -83 1 2", "4000 -93 0 2", "1234 -81 1 2", "4000 " + Integer.MIN_VALUE + " 0 2"),
                rows("SELECT c_cid, m_strength, m_serving_cell_flag, m_network_type FROM Measurings"
                        + " LEFT JOIN Cells ON m_c_id = Cells._id ORDER BY Measurings._id"));
        // The notification is looked up by its id, and its text reflects the latest reading, -81
        // dBm, not the first.
        Notification note = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(60138);
        assertEquals("CID 1234; LAC 100; -81 dBm", note.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
