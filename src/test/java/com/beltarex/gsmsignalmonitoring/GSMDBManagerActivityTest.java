/*
 * Follows an import in GSMDBManagerActivity from the button to the stored rows. The button asks
 * GSMFileSelectorActivity for a file. The test answers that request itself with a StringPair of
 * folder and name, then waits for the import. It then checks the stored location, the count on
 * screen and the analytics hit that reports the number of entries.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.model.StringPair;
import com.beltarex.gsmlib.ui.connection.DbManagerFragmentTest;

import java.io.File;
import java.io.FileWriter;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMApplication.class)
public class GSMDBManagerActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void importButtonAsksForAFileThatIsImportedAndCounted() throws Exception {
        GSMDBManagerActivity activity = Robolectric.buildActivity(GSMDBManagerActivity.class).setup().get();
        activity.findViewById(R.id.db_manager_import_cell_locations_button).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GSMFileSelectorActivity.class.getName(), request.intent.getComponent().getClassName());
        // receiveResult below finds the request code through the intent the request was started
        // with, so that same intent is passed back.
        assertEquals(1392, request.requestCode);
        // Only csv and clf files are offered.
        assertArrayEquals(new String[] {"csv", "clf"}, request.intent.getStringArrayExtra("FilterByExtension"));

        File file = tmp.newFile("cells.csv");
        try (FileWriter w = new FileWriter(file)) {
            // The file has two rows and no header line, so the count below must come out as 2.
            w.write("25001;100;7;0;55.7;37.6;1;Tower A\n25001;101;7;0;55.8;37.7;1;Tower B\n");
        }
        // the file selector's answer: the folder and the chosen file name
        Intent result = new Intent().putExtra(StringPair.class.getCanonicalName(),
                new StringPair(file.getParent() + "/", file.getName()));
        // Delivers RESULT_OK to the activity as if the selector had answered, which starts the
        // import.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The result only starts the import, so the test waits for it before reading anything.
        DbManagerFragmentTest.awaitImport();

        // Tower B is found by 101 and 7, the values in its row's second and third fields.
        assertEquals("Tower B", MonitoringApplication.getDataStore().locations.getCellData(101, 7, false));
        assertEquals("2", ((TextView) activity.findViewById(R.id.db_manager_cell_locations_number)).getText().toString());
        // The first tracker hit whose action is Import carries the entry count as its label; get()
        // fails the test if no such hit was sent.
        Map<String, String> hit = ((GSMApplication) activity.getApplication()).getTracker(TrackerName.APP_TRACKER)
                .getHits().stream().filter(h -> "Import".equals(h.get("action"))).findFirst().get();
        assertEquals("EntriesNumber: 2", hit.get("label"));
    }
}
