/*
 * Shows how many rows the Measurings and Locations tables hold and lets the user delete all rows
 * of either table after a yes/no dialog. It also imports cell locations from a file through
 * CellLocationImporter. The importer's state is handed to the next activity instance across
 * configuration changes, so an import keeps going after rotation. Counts are re-read on each
 * resume, after each delete, and when an import finishes. Every database access gets the helper
 * from the application object, then opens and closes its own connection.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.beltarex.util.CellDatabaseHelper;
import com.beltarex.util.CellLocationImportTask;
import com.beltarex.util.CellLocationImporter;
import com.beltarex.util.ImportListener;

import java.io.File;

public class DBManagerActivity extends FragmentActivity implements ImportListener {

    private TextView measuringsCountView;
    private Button clearMeasuringsButton;
    private TextView cellLocationsCountView;
    private Button clearCellLocationsButton;
    private Button importCellLocationsButton;
    private GSMBeltaRexApplication application;
    /**
     * Runs the import task and reports back to this activity through ImportListener.
     */
    private CellLocationImporter cellLocationImporter;

    /**
     * Called when the activity is first created.
     * 
     * @param savedInstanceState
     *            If the activity is being re-initialized after previously being shut down then
     *            this Bundle contains the data it most recently supplied in onSaveInstanceState(Bundle).
     *            Note: Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set screen layout
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dbmanager);

        measuringsCountView = (TextView) findViewById(R.id.dbmanager_measurings_number);
        clearMeasuringsButton = (Button) findViewById(R.id.dbmanager_clear_measurings_button);
        // Deletion happens only after the user confirms in a dialog.
        clearMeasuringsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirmClearMeasurings();
            }
        });

        cellLocationsCountView = (TextView) findViewById(R.id.dbmanager_cell_locations_number);
        clearCellLocationsButton = (Button) findViewById(R.id.dbmanager_clear_cell_locations_button);
        clearCellLocationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                confirmClearCellLocations();
            }
        });

        importCellLocationsButton = (Button) findViewById(R.id.dbmanager_import_cell_locations_button);
        importCellLocationsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The picker starts at the external storage root; importCellLocations starts the
                // import for a chosen file.
                showFilePicker(Environment.getExternalStorageDirectory());
            }
        });

        // Restore an import that was running before a configuration change
        cellLocationImporter = new CellLocationImporter(this, this);
        // getLastCustomNonConfigurationInstance returns null on a fresh start, and otherwise
        // returns the object from onRetainCustomNonConfigurationInstance.
        cellLocationImporter.restoreState(getLastCustomNonConfigurationInstance());

        application = (GSMBeltaRexApplication) getApplication();
    }

    @Override
    protected void onResume() {
        super.onResume();
        application.setDbManagerActivity(this);
        // Counts are re-read on every resume, so changes made while this screen was hidden show
        // up.
        refreshMeasuringsCount();
        refreshCellLocationsCount();
    }

    @Override
    protected void onPause() {
        application.setDbManagerActivity(null);
        super.onPause();
    }

    protected void refreshMeasuringsCount() {
        CellDatabaseHelper helper = application.getDatabase();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Measurings", null);
        // COUNT(*) always returns exactly one row, with a value of 0 for an empty table.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        helper.close();
        measuringsCountView.setText(Integer.toString(count));
    }

    final void confirmClearMeasurings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The negative button has no listener, so "no" only closes the dialog.
        builder.setMessage(R.string.dbmanager_confirm_measurings_clear).setNegativeButton(R.string.dialog_no, null)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearMeasurings();
                    }
                });
        builder.create().show();
    }

    final void clearMeasurings() {
        CellDatabaseHelper helper = application.getDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // A DELETE with no WHERE clause removes every row but keeps the table.
        db.execSQL("DELETE FROM Measurings");
        db.close();
        helper.close();
        // Re-reads the count, which should now show 0.
        refreshMeasuringsCount();
    }

    protected void refreshCellLocationsCount() {
        CellDatabaseHelper helper = application.getDatabase();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM Locations", null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        db.close();
        helper.close();
        cellLocationsCountView.setText(Integer.toString(count));
    }

    final void confirmClearCellLocations() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.dbmanager_confirm_cell_locations_clear).setNegativeButton(R.string.dialog_no, null)
                .setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        clearCellLocations();
                    }
                });
        builder.create().show();
    }

    final void clearCellLocations() {
        CellDatabaseHelper helper = application.getDatabase();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes every stored cell location, including imported ones.
        db.execSQL("DELETE FROM Locations");
        db.close();
        helper.close();
        refreshCellLocationsCount();
    }

    protected void showFilePicker(File startDirectory) {
        FilePickerDialog filePickerDialog = new FilePickerDialog(startDirectory);
        // The tag names this dialog fragment in the fragment manager.
        filePickerDialog.show(getSupportFragmentManager(), "file_picker_dialog");
    }

    protected void importCellLocations(File selectedFile) {
        // The task gets the shared database helper, the file and a progress message; when it is
        // done, the importer calls onImportFinished on this activity.
        cellLocationImporter.startTask(new CellLocationImportTask(application.getDatabase(), selectedFile, getString(R.string.dbmanager_import_in_progress)));
    }

    @Override
    public void onImportFinished(CellLocationImportTask task) {
        Toast.makeText(this, R.string.dbmanager_import_finished, Toast.LENGTH_LONG).show();
        // The location count is refreshed so the imported rows show up.
        refreshCellLocationsCount();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The returned state comes back through getLastCustomNonConfigurationInstance in the next
        // onCreate.
        return cellLocationImporter.retainState();
    }
}
