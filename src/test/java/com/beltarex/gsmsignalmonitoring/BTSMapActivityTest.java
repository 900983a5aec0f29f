/*
 * Checks that the map screen puts markers only on cells whose location is stored for the current
 * operator. Location rows are written straight into the Locations table, and the operator is set
 * on the shadow TelephonyManager. showCellMarkers is then given a serving cell and two neighbours.
 * The markers on the map fragment are read back as title and snippet.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.beltarex.util.CellDatabaseHelper;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMBeltaRexApplication.class)
public class BTSMapActivityTest {

    /** Cells with a location of the current operator get a marker; the others are left out. */
    @Test
    public void marksCellsWithKnownLocations() {
        BTSMapActivity map = Robolectric.buildActivity(BTSMapActivity.class).setup().get();
        SQLiteDatabase db = new CellDatabaseHelper(map).getWritableDatabase();
        // All three rows share one position, so only the cid and the operator decide which rows
        // are used. Cell 4000 is stored under 25002.
        Object[][] locations = {{1234, "25001", "Tower"}, {5000, "25001", "Mast"}, {4000, "25002", "Other network"}};
        for (Object[] location : locations) {
            ContentValues values = new ContentValues();
            values.put("l_cell_id", (Integer) location[0]);
            values.put("l_cell_op_num", (String) location[1]);
            values.put("l_cell_data", (String) location[2]);
            values.put("l_cell_latitude", 55.5);
            values.put("l_cell_longitude", 37.5);
            db.insert("Locations", null, values);
        }
        db.close();
        TelephonyManager tm = map.getSystemService(TelephonyManager.class);
        // 25001 is the operator the location rows are matched against.
        shadowOf(tm).setNetworkOperator("25001");
        GsmCellLocation cell = new GsmCellLocation();
        cell.setLacAndCid(100, 1234);

        // Neighbour locations are hex: LAC 0x0064 = 100, with cid 0x0FA0 = 4000 or 0x1388 = 5000.
        // Cid 4000 has a row only under 25002, so only the serving cell and 5000 get markers.
        map.showCellMarkers(cell, Arrays.asList(new NeighboringCellInfo(10, "00640FA0", TelephonyManager.NETWORK_TYPE_EDGE),
                new NeighboringCellInfo(10, "00641388", TelephonyManager.NETWORK_TYPE_EDGE)), tm);

        List<String> markers = new ArrayList<String>();
        SupportMapFragment fragment = (SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map);
        for (MarkerOptions marker : fragment.getMap().getMarkers()) {
            markers.add(marker.getTitle() + " " + marker.getSnippet());
        }
        // Markers follow the serving cell first and then the neighbours in order. Each is titled
        // by cid, with the stored data as its snippet.
        assertEquals(Arrays.asList("1234 Tower", "5000 Mast"), markers);
    }
}
