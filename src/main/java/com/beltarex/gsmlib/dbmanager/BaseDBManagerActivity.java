/*
 * Hosts the database manager section and runs cell imports for it. The section's import button
 * calls selectImportFile, the subclass opens a selector, and onActivityResult turns the StringPair
 * it returns into a File and starts a CellImportTask. The task's progress and finish callbacks go
 * to the section, looked up by tag, and then to onImportFinished. This relies on the section being
 * attached under SECTION_TAG when the callbacks arrive.
 */
package com.beltarex.gsmlib.dbmanager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.beltarex.gsmlib.importer.CellImportTask;
import com.beltarex.gsmlib.importer.ImportListener;
import com.beltarex.gsmlib.model.StringPair;
import com.beltarex.gsmlib.ui.connection.DbManagerFragment;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;

/**
 * Database manager screen of the older versions: the program's database section, whose import
 * button asks the subclass for the file (selectImportFile, answered with request code 1392). The
 * import then runs here, and the section shows its progress and result.
 */
public abstract class BaseDBManagerActivity extends AppCompatActivity {
    /**
     * onCreate adds the section under this tag and section() finds it again by it, so both must
     * use the same value.
     */
    private static final String SECTION_TAG = "fragment_dbmanager";

    /**
     * The program's section with its import button leading to selectImportFile.
     */
    public static class DbManagerSection extends DbManagerFragment {
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The click casts the hosting activity, so this section works only inside a
            // BaseDBManagerActivity.
            view.findViewById(R.id.db_manager_import_cell_locations_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseDBManagerActivity) getActivity()).selectImportFile();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_section);
        // The section hides the save action of this custom view, which the screen does not show.
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.action_bar_custom, null),
                new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
        // On recreation the fragment manager restores the section.
        if (savedInstanceState == null) {
            // replace rather than add leaves exactly one section in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.section_content, new DbManagerSection(), SECTION_TAG).commit();
        }
    }

    /**
     * Opens a file selector for request code 1392, which answers with the folder and file name in
     * a StringPair extra, as the program's FileSelectorActivity does.
     */
    protected abstract void selectImportFile();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes go to the superclass, so results for other requests, such as those
        // made by fragments, are still delivered.
        if (requestCode != 1392) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        // A selector that returns no data and one whose data lacks the extra both give a null
        // pair.
        StringPair pathPair = data != null ? (StringPair) data.getParcelableExtra(StringPair.class.getCanonicalName()) : null;
        // Without a file name no import starts.
        if (pathPair == null || pathPair.value == null) {
            return;
        }
        // The folder (key) and file name (value) are joined into a File; for example, key "dir"
        // and value "cells.csv" give dir/cells.csv, and a null key leaves just the file name.
        final CellImportTask task = new CellImportTask(new File(pathPair.key, pathPair.value),
                getString(R.string.dbmanager_import_in_progress));
        // The listener is set before execute, so no callback arrives before there is someone to
        // receive it.
        task.setListener(new ImportListener() {
            @Override
            public void onImportProgress(String message) {
                section().onImportProgress(message);
            }

            @Override
            public void onImportFinished(int count) {
                section().onImportFinished(count);
                // The section shows the result first; the subclass hook runs after it, with the
                // same task.
                BaseDBManagerActivity.this.onImportFinished(task);
            }
        });
        task.execute();
    }

    /**
     * The section is looked up on every callback instead of being held, so a section restored
     * after recreation still gets the calls. The result is null while no section is attached.
     */
    private DbManagerFragment section() {
        return (DbManagerFragment) getSupportFragmentManager().findFragmentByTag(SECTION_TAG);
    }

    /**
     * Called when an import has finished and the section shows its result; the task's get() gives
     * the number of rows imported.
     */
    public void onImportFinished(CellImportTask task) {
    }
}
