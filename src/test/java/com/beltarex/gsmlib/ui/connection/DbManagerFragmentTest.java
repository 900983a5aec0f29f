/*
 * Exercises the database-management section reached by drawer item 5: its counts of strength,
 * speed and cell-location rows, the clears it confirms first, and its CSV import of cell locations
 * through the file selector. openSection5 seeds the store before building the activity, so every
 * test starts at 3 strength, 2 speed and 2 location entries. Work the fragment hands off is waited
 * for explicitly: clears by draining Threads.backgroundExecutor, imports by polling for their
 * toast, and both by idling the main looper so that posted results reach the views. The static
 * helpers depend on no instance state.
 */
package com.beltarex.gsmlib.ui.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.database.Database;
import com.beltarex.gsmlib.database.StrengthTable;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.ui.activities.FileSelectorActivity;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmlib.ui.dialogs.ConfirmationDialog;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmlib.util.Threads;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DbManagerFragmentTest {
  private MonitoringBaseActivity activity;
  private DbManagerFragment fragment;
  /**
   * The store the fragment reads its counts from; rows written through it here are what the
   * section shows.
   */
  private final Database db = MonitoringApplication.getDataStore();

  @Before public void openSection5() {
    // Storage is reported as mounted before the activity starts, because the import tests write
    // their files under Environment.getExternalStorageDirectory().
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    // Rows go in before the activity is built so the counts read at setup already see them; a
    // single insertSamples call counts as two speed entries.
    addStrength(3);
    db.speed.insertSamples(1000L, 10, 20);
    addLocations(2);
    activity = Robolectric.buildActivity(MonitoringBaseActivity.class).setup().get();
    ListView drawer = activity.findViewById(R.id.left_drawer);
    // Drawer position 5 opens the database manager; idling lets that fragment transaction commit
    // before the fragment is looked up by its tag.
    drawer.performItemClick(null, 5, 5);
    idle();
    // A null here would make every test fail at its first fragment.getView().
    fragment = (DbManagerFragment) activity.getFragmentManager().findFragmentByTag("fragment_dbmanager");
  }

  @After public void reset() {
    // Clears SimSlots' state so that it doesn't carry into the next test.
    SimSlots.reset();
  }

  /**
   * Runs everything due on the paused main looper; clicks and other triggers are followed by this
   * so posted UI work finishes before the assertions.
   */
  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void addStrength(int n) {
    ArrayList<ContentValues> rows = new ArrayList<>();
    // Rows differ only in their time, 1000 plus the index, so n calls add n strength entries.
    for (int i = 0; i < n; i++)
      rows.add(StrengthTable.buildValues(1000L + i, "25001", 100, 7, 20, 0, 1, 0, true, 0));
    db.strength.insertAll(rows);
  }

  private void addLocations(int n) {
    ArrayList<ContentValues> rows = new ArrayList<>();
    // Location rows carry only a raw cid and a label, "old 0", "old 1" and so on; the import test
    // checks that these rows are replaced.
    for (int i = 0; i < n; i++) {
      ContentValues v = new ContentValues();
      v.put("l_raw_cid", i);
      v.put("l_cell_data", "old " + i);
      rows.add(v);
    }
    db.locations.insertAll(rows);
  }

  private String text(int id) {
    return ((TextView) fragment.getView().findViewById(id)).getText().toString();
  }

  private void click(int id) {
    fragment.getView().findViewById(id).performClick();
    // Idling after the click lets the dialog or activity the click opens be in place before the
    // caller looks for it.
    idle();
  }

  private void answer(int buttonId) throws Exception {
    // The confirmation dialog is a fragment added under this tag; its view holds the ok and cancel
    // buttons.
    ConfirmationDialog dialog = (ConfirmationDialog) activity.getFragmentManager()
        .findFragmentByTag("ConfirmationDialogFragment");
    dialog.getView().findViewById(buttonId).performClick();
    // the clear runs on the one background thread and posts the counts back
    Threads.backgroundExecutor.submit(() -> { }).get();
    // The counts are posted back to the main thread; 200 ms of looper time lets delayed posts run
    // as well.
    shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
  }

  /** Picks dir/name in the file selector that the import button opens, and hands its result back. */
  private void importThroughSelector(String dir, String name) {
    click(R.id.db_manager_import_cell_locations_button);
    // The import button starts the selector for a result; the request is taken from the shadow so
    // the test can drive the selector itself.
    Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertEquals(FileSelectorActivity.class.getName(), request.getComponent().getClassName());
    // The selector is built from the same request and navigated in two clicks, first into the
    // folder and then onto the file.
    FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, request).setup().get();
    pick(selector, dir);
    pick(selector, name);
    // Picking a file finishes the selector, which sets its result code and intent.
    assertTrue(selector.isFinishing());
    // Handing the result back to the activity is what starts the import.
    shadowOf(activity).receiveResult(request, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
  }

  /**
   * Clicks the first adapter item whose File name matches; if nothing matches, the test fails with
   * the missing name.
   */
  static void pick(FileSelectorActivity selector, String name) {
    ListView list = selector.findViewById(R.id.fs_listview);
    for (int i = 0; i < list.getAdapter().getCount(); i++)
      if (((File) list.getAdapter().getItem(i)).getName().equals(name)) {
        list.performItemClick(null, i, i);
        return;
      }
    throw new AssertionError(name + " not listed");
  }

  /** The import runs on AsyncTask's thread; it has ended when its toast shows. */
  public static void awaitImport() throws InterruptedException {
    // Polls up to 500 times with 10 ms sleeps, about 5 s, idling in between so the task's posted
    // progress and completion run. On timeout it returns quietly and leaves the caller's
    // assertions to fail. A toast shown earlier in the same test would end the wait at once.
    for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
      Thread.sleep(10);
      idle();
    }
  }

  static File write(String dir, String name, String text) throws IOException {
    // The path is relative to the external storage root, where the selector lists files; mkdirs
    // accepts a folder that already exists, and FileWriter overwrites an existing file.
    File folder = new File(Environment.getExternalStorageDirectory(), dir);
    folder.mkdirs();
    File file = new File(folder, name);
    try (FileWriter w = new FileWriter(file)) { w.write(text); }
    return file;
  }

  @Test public void importFillsLocationsAndReportsProgressAndCount() throws Exception {
    // A header and three data lines; the second data line has only three fields.
    write("cells", "mine.csv", "MCCMNC;CID;LAC;RNC;Lat;Lon;Rat;Label\n"
        + "25001;100;7;0;55.7;37.6;1;Tower A\n"
        + "25001;101;7\n"
        + "25001;102;7;0;55.8;37.7;1;Tower B\n");
    importThroughSelector("cells", "mine.csv");
    awaitImport();
    // After the import the latest dialog is still the progress dialog, no longer showing, and its
    // message is the 0% text.
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    assertEquals("Importing cell locations: 0%", shadowOf(progress).getMessage().toString());
    assertFalse(progress.isShowing());
    assertEquals(activity.getString(R.string.dbmanager_import_finished), ShadowToast.getTextOfLatestToast());
    // the old locations are replaced; the short line is skipped and not counted
    assertEquals("2", text(R.id.db_manager_cell_locations_number));
    // Looking up cid 102 with area 7 returns the last field of its line as the label.
    assertEquals("Tower B", db.locations.getCellData(102, 7, false));
    // The import records a tracker hit with action "Import" whose label is the number of imported
    // rows, 2; get() throws if no such hit exists.
    Map<String, String> hit = MonitoringApplication.getInstance().getTracker().getHits().stream()
        .filter(h -> "Import".equals(h.get("action"))).findFirst().get();
    assertEquals("2", hit.get("label"));
  }

  @Test public void importedLabelsShowInSection0() throws Exception {
    // One line with cid 1234 and area 77, matching the GSM cell fed below.
    write("cells", "mine.csv", "25001;1234;77;0;55.7;37.6;1;Tower A\n");
    importThroughSelector("cells", "mine.csv");
    awaitImport();
    // The display-location setting makes section 0 show the label column.
    PreferenceManager.getDefaultSharedPreferences(activity).edit()
        .putBoolean(activity.getString(R.string.preference_key_pref_display_location_data), true).commit();
    CellFeed.gsm(1234, 77, -73);
    // Creating the service is enough for section 0 to receive the cell; drawer position 0 then
    // brings that section back.
    Robolectric.buildService(MonitoringService.class).create();
    ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
    idle();
    // Row 0 of the first SIM's container shows the imported label because both the cid and the
    // area code match the cell.
    View row = activity.findViewById(R.id.connection_info_for_sim1_container).findViewById(R.id.cells_info_row_0);
    assertEquals("1234", ((TextView) row.findViewById(R.id.connection_info_for_sim_table_row_cid)).getText().toString());
    assertEquals("Tower A", ((TextView) row.findViewById(R.id.connection_info_for_sim_table_row_location)).getText().toString());
  }

  @Test public void cancelStopsTheImport() throws Exception {
    StringBuilder csv = new StringBuilder();
    // 1000 lines keep the import busy long enough for it to be cancelled while running.
    for (int i = 0; i < 1000; i++) csv.append("25001;").append(i).append(";7;0;1;2;1;L\n");
    write("cells", "big.clf", csv.toString());
    // A dedicated single thread runs the AsyncTask, so the test can wait with awaitTermination for
    // the import thread to end.
    ExecutorService worker = Executors.newSingleThreadExecutor();
    ShadowPausedAsyncTask.overrideExecutor(worker);
    // The test holds the database, so the import stops at its first write until the test lets go.
    SQLiteDatabase sql = ReflectionHelpers.getField(db.locations, "db");
    sql.beginTransaction();
    importThroughSelector("cells", "big.clf");
    ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
    // Waits up to about 5 s for the progress dialog to show, so the cancel reaches an import that
    // is already running.
    for (int i = 0; i < 500 && !progress.isShowing(); i++) {
      Thread.sleep(10);
      idle();
    }
    // Cancelling the progress dialog cancels the import; idling runs that handling on the main
    // thread.
    progress.cancel();
    idle();
    // endTransaction without setTransactionSuccessful rolls back the test's transaction and
    // releases the database, so the blocked import thread can go on and stop.
    sql.endTransaction();
    worker.shutdown();
    // The worker must end within 20 s, so an import that never stops fails the test instead of
    // hanging.
    assertTrue(worker.awaitTermination(20, TimeUnit.SECONDS));
    idle();
    // No locations remain, neither the two seeded ones nor any of the 1000 lines, and no
    // completion toast was shown.
    assertEquals(0, db.locations.count());
    assertNull(ShadowToast.getLatestToast());
  }

  @Test public void countsShowAndRefresh() {
    // The starting counts come from the rows seeded in openSection5.
    assertEquals("3", text(R.id.db_manager_strength_entries_number));
    assertEquals("2", text(R.id.db_manager_speed_entries_number));
    assertEquals("2", text(R.id.db_manager_cell_locations_number));

    // a throughput sample re-reads the speed count, a monitor change the strength count
    db.speed.insertSamples(2000L, 10, 20);
    // The sample is written first and the listener notified second, because the fragment reacts by
    // reading the count from the store again: 2 + 2 = 4.
    MonitoringApplication.getThroughputMonitor().notifyListeners(2000L, 10, 20);
    assertEquals("4", text(R.id.db_manager_speed_entries_number));
    addStrength(1);
    // Called directly with null arguments; the strength count is read again, giving 3 + 1 = 4.
    fragment.onMonitorsChanged(null, null, null);
    assertEquals("4", text(R.id.db_manager_strength_entries_number));

    // resuming re-reads all three
    addLocations(1);
    // Nothing announces the added location, so the new count of 3 can only come from reading the
    // counts again when the fragment is reattached.
    activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
    activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    assertEquals("3", text(R.id.db_manager_cell_locations_number));
  }

  @Test public void eachClearAsksFirstAndClearsOnlyOnOk() throws Exception {
    // The clear button opens a confirmation first; nothing is deleted until ok is pressed.
    click(R.id.db_manager_clear_measurements_button);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
    assertEquals(activity.getString(R.string.dbmanager_confirm_measurements_clear),
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
    // Cancel leaves both the stored rows and the shown count at 3.
    answer(R.id.dialog_cancel);
    assertEquals(3, db.strength.count());
    assertEquals("3", text(R.id.db_manager_strength_entries_number));

    click(R.id.db_manager_clear_measurements_button);
    // Ok on the measurements clear empties both strength and speed but leaves the cell locations
    // at 2.
    answer(R.id.dialog_ok);
    assertEquals("0", text(R.id.db_manager_strength_entries_number));
    assertEquals("0", text(R.id.db_manager_speed_entries_number));
    assertEquals("2", text(R.id.db_manager_cell_locations_number));

    click(R.id.db_manager_clear_cell_locations_button);
    answer(R.id.dialog_cancel);
    assertEquals(2, db.locations.count());
    click(R.id.db_manager_clear_cell_locations_button);
    answer(R.id.dialog_ok);
    assertEquals("0", text(R.id.db_manager_cell_locations_number));
    assertEquals(0, db.locations.count());

    // Each clear confirmed and the section left before the clear has ended: the counts are read on return.
    addStrength(1);
    // One row of each kind, so a clear that failed to reach the store would leave a count of 1.
    addLocations(1);
    for (int button : new int[]{R.id.db_manager_clear_measurements_button, R.id.db_manager_clear_cell_locations_button}) {
      click(button);
      ConfirmationDialog dialog = (ConfirmationDialog) activity.getFragmentManager().findFragmentByTag("ConfirmationDialogFragment");
      // Ok is pressed and the view is detached before the background clear has run and posted its
      // counts.
      dialog.getView().findViewById(R.id.dialog_ok).performClick();
      activity.getFragmentManager().beginTransaction().detach(fragment).commitNow();
      // The clear and its posted result run while the fragment is detached and has no view to
      // update.
      Threads.backgroundExecutor.submit(() -> { }).get();
      shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
      // Reattaching reads the counts again, which is where the zeros asserted below come from.
      activity.getFragmentManager().beginTransaction().attach(fragment).commitNow();
    }
    assertEquals("0", text(R.id.db_manager_strength_entries_number));
    assertEquals("0", text(R.id.db_manager_cell_locations_number));
  }
}
