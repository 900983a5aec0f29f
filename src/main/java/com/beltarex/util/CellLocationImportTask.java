/*
 * Runs in the background: it first counts the file's lines and detects the legacy hex format, then
 * inserts every accepted row in one transaction. A percentage is published every 100 rows, and the
 * latest text is kept so that a newly attached importer can show it. The helper is closed when the
 * task ends.
 */
package com.beltarex.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.beltarex.gsmlib.importer.CsvParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Adds the cell locations of a CSV file to the Locations table, in the file formats that CsvParser
 * reads. The result is the number of rows imported. Progress and the end are reported to the
 * importer that runs the task, while one is attached.
 */
public class CellLocationImportTask extends AsyncTask<Void, String, Integer> {
    private final CellDatabaseHelper helper;
    private final File file;
    private final String prefix;
    /**
     * Set and cleared on the UI thread by CellLocationImporter; while it is null, progress is only
     * stored in message.
     */
    private CellLocationImporter importer;
    private String message;

    public CellLocationImportTask(CellDatabaseHelper helper, File file, String progressText) {
        this.helper = helper;
        this.file = file;
        // Progress text is the label, a space and a percentage: label "Import" gives "Import 42%".
        this.prefix = progressText + " ";
        this.message = progressText;
    }

    void setImporter(CellLocationImporter importer) {
        this.importer = importer;
    }

    String getMessage() {
        return message;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        int rowCount = Integer.MAX_VALUE;
        boolean legacyFormat = false;
        try {
            // At least 1, so the percentage below never divides by zero on an empty file.
            rowCount = Math.max(CsvParser.countLines(file), 1);
            legacyFormat = CsvParser.isLegacyFormat(file);
        } catch (IOException e) {
            // A failed pre-scan returns 0 before anything is written, so the initial values above
            // are never used.
            return 0;
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        int i = 0;
        db.beginTransaction();
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    ContentValues row = legacyFormat ? CsvParser.parseHexRow(line) : CsvParser.parseRow(line);
                    // Rows the parser rejects are skipped and not counted.
                    if (row == null) continue;

                    ContentValues location = new ContentValues();
                    location.put("l_cell_id", row.getAsInteger("l_raw_cid"));
                    location.put("l_cell_op_num", row.getAsString("l_op_numeric"));
                    location.put("l_cell_latitude", row.getAsDouble("l_latitude"));
                    location.put("l_cell_longitude", row.getAsDouble("l_longitude"));
                    location.put("l_cell_data", row.getAsString("l_cell_data"));
                    db.insert("Locations", null, location);
                    i += 1;
                    // Every 100th inserted row reports progress: 300 rows of a 1200-line file give
                    // 300*100/1200 = 25%. Rejected lines count in rowCount but not in i, so the
                    // figure can stay below 100%.
                    if (i % 100 == 0) {
                        publishProgress(prefix + (i * 100 / rowCount) + "%");
                    }
                }
            } finally {
                reader.close();
            }
            // Reached only after the whole file was read; it marks the inserts to be committed
            // when endTransaction runs.
            db.setTransactionSuccessful();
        } catch (IOException e) {
            // The transaction is not marked successful, so no row of the file is kept.
            i = 0;
        } finally {
            db.endTransaction();
        }
        return i;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // Stored even while no importer is attached, so an importer that attaches later shows the
        // latest text.
        message = values[0];
        if (importer != null) {
            importer.showProgress(message);
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Runs on the UI thread after the import; the helper is closed before the importer is
        // told.
        helper.close();
        if (importer != null) {
            importer.onTaskFinished(this);
        }
    }
}
