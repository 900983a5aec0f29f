/*
 * Runs the location import and clear flow of DBManagerActivity end to end. A CSV file is written
 * to a temporary folder, picked through the activity's file dialog, imported and counted on
 * screen. The stored row is then read back with the lookup that the summary and the map use.
 * Finally the clear button empties the table after the dialog is confirmed.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMBeltaRexApplication.class)
public class DBManagerActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A file picked in the dialog is imported into Locations; clearing after "yes" empties the table. */
    @Test
    public void importsPickedFileAndClearsLocations() throws Exception {
        File csv = folder.newFile("cells.csv");
        FileWriter writer = new FileWriter(csv);
        // Only the two well-formed data rows count; the header line and "bad row" add nothing.
        writer.write("mcc_mnc;cid;ac;rnc;lat;lon;range;data\n25001;1234;;0;55.5;37.5;;Tower\n25001;4000;;0;55.6;37.6;;Mast\nbad row\n");
        writer.close();
        // AsyncTasks run inline on the calling thread, so the import has ended by the time the
        // click returns and the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DBManagerActivity activity = Robolectric.buildActivity(DBManagerActivity.class).setup().get();

        activity.showFilePicker(folder.getRoot());
        shadowOf(Looper.getMainLooper()).idle();
        ListView files = (ListView) activity.getFragmentManager().findFragmentByTag("file_picker_dialog").getView();
        // Position 1 is checked before the click, so the click is known to pick the CSV file.
        assertEquals("cells.csv", files.getItemAtPosition(1));
        files.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();

        TextView count = (TextView) activity.findViewById(R.id.dbmanager_cell_locations_number);
        assertEquals("2", count.getText().toString());
        // The import ends with a toast as well as the new count.
        assertEquals(activity.getString(R.string.dbmanager_import_finished), ShadowToast.getTextOfLatestToast());
        // Found the way the summary and the map look locations up.
        assertEquals(Arrays.asList("Tower 55.5 37.5"), GSMBeltaRexServiceTest.rows("SELECT l_cell_data, l_cell_latitude,"
                + " l_cell_longitude FROM Locations WHERE l_cell_id = 1234 AND l_cell_op_num = '25001'"));

        activity.findViewById(R.id.dbmanager_clear_cell_locations_button).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing runs only after the dialog's positive button, and idling lets the count refresh
        // to 0.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", count.getText().toString());
    }
}
