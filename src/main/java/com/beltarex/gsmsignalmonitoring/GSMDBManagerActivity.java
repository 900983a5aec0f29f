/*
 * Database manager screen that adds analytics to the base class: a screen view on each start, and
 * an import event that carries the entry count. It also opens GSMFileSelectorActivity, limited to
 * csv and clf files, to pick the file to import.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Intent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.dbmanager.BaseDBManagerActivity;
import com.beltarex.gsmlib.importer.CellImportTask;

public class GSMDBManagerActivity extends BaseDBManagerActivity {
    /**
     * The name of this class for logging/debugging purpose
     */
    private final String className = getClass().getSimpleName();

    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
    }

    private void trackScreen() {
        // send tracker data
        GSMApplication application = (GSMApplication) getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(className);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onImportFinished(CellImportTask future) {
        super.onImportFinished(future);

        // The base handling runs first. The count is then read from the finished task and sent as
        // the event label, for example "EntriesNumber: 350". Any exception here, including a null
        // result that fails to unbox, is printed and dropped, so tracking cannot affect the
        // import.
        try {
            // track action
            int entriesNumber = (Integer)future.get();
            GSMApplication application = (GSMApplication) getApplication();
            Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
            tracker.send(new HitBuilders.EventBuilder()
                    .setCategory("CellLocations")
                    .setAction("Import")
                    .setLabel("EntriesNumber: " + entriesNumber)
                    .build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void selectImportFile() {
        Intent myIntent = new Intent(getApplicationContext(), GSMFileSelectorActivity.class);
        myIntent.putExtra("FilterByExtension", new String[] { "csv", "clf" });
        myIntent.putExtra("Title", getString(R.string.dbmanager_select_cell_locations_file));
        // The chosen file comes back through onActivityResult under request code 1392.
        startActivityForResult(myIntent, 1392);
    }

}
