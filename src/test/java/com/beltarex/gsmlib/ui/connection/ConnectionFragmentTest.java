/*
 * Drives section 0 of the monitoring screen from start to finish: Robolectric's telephony shadow
 * supplies the cells, the launcher intent builds the activity, and the service that the activity
 * asks for is then created by hand so that its updates reach the section. Each test feeds the
 * radio first and then calls startAppAndService, which sets the shared activity and section fields
 * that text and row read. row collects only the visible columns, so each assertion lists exactly
 * the columns the network type shows. The LTE test also rebuilds the fragment's view and switches
 * on the hex preference, and checks that both paths redraw from the current cells.
 */
package com.beltarex.gsmlib.ui.connection;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmsignalmonitoring.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityWcdmaBuilder;
import org.robolectric.shadows.CellInfoWcdmaBuilder;
import org.robolectric.shadows.CellSignalStrengthWcdmaBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Section 0 fed by Robolectric's telephony shadows, the stand-in for the radio. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MonitoringBaseActivity activity;
    /**
     * Container of section 0's widgets; it must be looked up again after the fragment's view is
     * recreated, because the old reference then points at discarded views.
     */
    private View section;

    /** The launcher's toggle asks for the service; it is then created as Android would. */
    private void startAppAndService() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MonitoringBaseActivity.class, launch).setup().get();
        section = activity.findViewById(R.id.connection_widgets_container);
        // The section starts hidden; the check after the looper idles below shows that the started
        // service is what makes it visible.
        assertEquals(View.GONE, section.getVisibility());

        // Takes the service intent the activity issued during setup; if none was started this is
        // null and the next line throws.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MonitoringService.class.getName(), service.getComponent().getClassName());
        // create followed by startCommand(0, 1) plays the lifecycle a real startService would run,
        // with flags 0 and start id 1.
        Robolectric.buildService(MonitoringService.class, service).create().startCommand(0, 1);
        // Runs what the service posted to the main thread, which fills the section before the
        // visibility check.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, section.getVisibility());
    }

    private String text(int id) {
        return ((TextView) section.findViewById(id)).getText().toString();
    }

    /** The texts of the row's shown columns: CID, RNC, LAC, TAC, RSRP, RSSI. */
    private List<String> row(int index) {
        // The index selects one of three rows; an index above 2 throws
        // ArrayIndexOutOfBoundsException.
        int[] rows = {R.id.cells_info_row_0, R.id.cells_info_row_1, R.id.cells_info_row_2};
        ViewGroup row = section.findViewById(rows[index]);
        List<String> texts = new ArrayList<>();
        // A hidden row yields an empty list, which is how the tests assert that no cell fills it.
        if (!row.isShown()) {
            return texts;
        }
        for (int id : new int[]{R.id.connection_info_for_sim_table_row_cid, R.id.connection_info_for_sim_table_row_rnc,
                R.id.connection_info_for_sim_table_row_lac, R.id.connection_info_for_sim_table_row_tac,
                R.id.connection_info_for_sim_table_row_rsrp, R.id.connection_info_for_sim_table_row_rssi}) {
            View view = row.findViewById(id);
            // Columns unused by the current network type are hidden and skipped, so an LTE row
            // gives three texts and a UMTS row four.
            if (view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void sectionZeroShowsTheFedLteCellsAndFollowsTheHexSetting() {
        // The neighbour cell is fed before the serving one, so the serving cell landing in row 0
        // below shows that the section reorders cells rather than keeping feed order.
        ShadowTelephonyManager radio = CellFeed.radio(TelephonyManager.NETWORK_TYPE_LTE,
                CellFeed.lte(false, 0x12346, 77, -110, Integer.MAX_VALUE), CellFeed.lte(true, 0x12345, 77, -95, Integer.MAX_VALUE));
        startAppAndService();

        assertEquals("IN SERVICE", text(R.id.connection_info_for_sim_status));
        assertEquals("Test", text(R.id.connection_info_for_sim_operator));
        assertEquals("001", text(R.id.connection_info_for_sim_mcc));
        assertEquals("01", text(R.id.connection_info_for_sim_mnc));
        assertEquals("LTE", text(R.id.connection_info_for_sim_network_type));
        assertTrue(section.findViewById(R.id.connection_info_for_sim_table_header_rsrp).isShown());
        assertFalse(section.findViewById(R.id.connection_info_for_sim_table_header_lac).isShown());
        // The serving cell comes first, with the crown.
        assertEquals(Arrays.asList("291-69", "77", "-95"), row(0));
        // The cell id is shown as its value divided by 256, a dash, then its low 8 bits: 0x12345 =
        // 74565 = 291 * 256 + 69 gives "291-69", and 0x12346 gives "291-70"; 77 is the area code
        // and the last column is the RSRP.
        assertEquals(Arrays.asList("291-70", "77", "-110"), row(1));
        // Only two cells were fed, so the third row is hidden and yields nothing.
        assertTrue(row(2).isEmpty());
        ViewGroup first = section.findViewById(R.id.cells_info_row_0);
        // A non-null drawable on row 0's primary marker shows that the row was marked as the
        // serving cell.
        assertNotNull(((ImageView) first.findViewById(R.id.connection_info_for_sim_table_row_primary)).getDrawable());
        // A view made anew for the same fragment, as on return from the back stack, shows the crown too.
        android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag("fragment_summary_info");
        activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
        ShadowLooper.idleMainLooper();
        // The old section reference belongs to the discarded view, so section and first are looked
        // up again.
        section = activity.findViewById(R.id.connection_widgets_container);
        first = section.findViewById(R.id.cells_info_row_0);
        assertEquals(Arrays.asList("291-69", "77", "-95"), row(0));
        assertNotNull(((ImageView) first.findViewById(R.id.connection_info_for_sim_table_row_primary)).getDrawable());

        // commit() writes synchronously, so the hex setting already holds when the next cell
        // update is drawn.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_key_pref_hex_format), true).commit();
        // The new cell list triggers a redraw, and that redraw reads the hex setting: 0x123 and
        // 0x45 print as "123-45", and 77 prints as "4d".
        radio.setAllCellInfo(Arrays.asList(CellFeed.lte(true, 0x12345, 77, -96, Integer.MAX_VALUE)));
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("123-45", "4d", "-96"), row(0));
        // The neighbour is missing from the new feed, so row 1 is hidden after the update.
        assertTrue(row(1).isEmpty());
    }

    @Test
    public void umtsCellsShowRncLacAndRssi() {
        // A single registered WCDMA cell with cell id 0x1234567, LAC 1000 and RSSI -75.
        CellFeed.radio(TelephonyManager.NETWORK_TYPE_UMTS, CellInfoWcdmaBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityWcdmaBuilder.newBuilder().setMcc("001").setMnc("01").setCid(0x1234567).setLac(1000).build())
                .setCellSignalStrength(CellSignalStrengthWcdmaBuilder.newBuilder().setRssi(-75).build())
                .build());
        startAppAndService();
        // On UMTS the column set changes: the RNC header shows and the TAC header is hidden;
        // 0x1234567 splits into 0x123 = 291 for the RNC and 0x4567 = 17767 for the CID.
        assertTrue(section.findViewById(R.id.connection_info_for_sim_table_header_rnc).isShown());
        assertFalse(section.findViewById(R.id.connection_info_for_sim_table_header_tac).isShown());
        // A 28-bit UMTS cell id: the low 16 bits are the CID, the high ones the RNC.
        assertEquals(Arrays.asList("17767", "291", "1000", "-75"), row(0));
    }
}
