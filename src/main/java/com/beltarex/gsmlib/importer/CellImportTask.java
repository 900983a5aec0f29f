/*
 * Imports cell locations from a CSV file on a background thread: it empties the locations table,
 * picks decimal or legacy hex parsing by sampling the file, parses line by line and inserts in
 * batches of 100 while publishing a percentage message. The latest message and the final count are
 * cached so a listener attached late, or reattached, gets them replayed by setListener.
 */
package com.beltarex.gsmlib.importer;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.beltarex.gsmlib.app.MonitoringApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

public class CellImportTask extends AsyncTask<Void, String, Integer> {
    private final File file;
    private final String prefix;
    private ImportListener listener;
    private String message;
    private Integer result;

    public CellImportTask(File file, String message) {
        this.file = file;
        this.prefix = message + " ";
    }

    /**
     * Replays the cached message, which is still null before the first progress update, and the
     * result if the task has already finished.
     */
    public void setListener(ImportListener listener) {
        this.listener = listener;
        if (this.listener == null) return;
        this.listener.onImportProgress(message);
        if (result != null) this.listener.onImportFinished(result);
    }

    @Override
    protected void onCancelled() {
        // Dropping the listener means a cancelled task reports nothing further.
        listener = null;
    }

    protected void updateMessage(String... newMessage) {
        message = newMessage[0];
        if (listener == null) return;
        listener.onImportProgress(message);
    }

    protected void reportResult(Integer result) {
        this.result = result;
        if (listener != null) listener.onImportFinished(result);
        // The listener is released after delivery; a later setListener call still receives the
        // cached result.
        listener = null;
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        publishProgress(prefix + "0%");

        // Stays Integer.MAX_VALUE if counting fails, so the percentage computes as 0 instead of
        // dividing by the real line count.
        int rowCount = Integer.MAX_VALUE;

        BufferedReader reader;
        FileReader fr;

        try {
            fr = new FileReader(file);
            reader = new BufferedReader(fr);
        } catch (FileNotFoundException e) {
            return 0;
        }

        boolean legacyFormat = false;
        try {
            rowCount = CsvParser.countLines(file);
            legacyFormat = CsvParser.isLegacyFormat(file);
        } catch (IOException ioex) {
            ioex.printStackTrace();
        }

        // Existing rows are cleared before any row is parsed, so a failed or cancelled import
        // leaves the table partly filled or empty.
        MonitoringApplication.getDataStore().locations.clearAll();

        ArrayList<ContentValues> locations = new ArrayList<>();
        String line;
        int i = 0;
        int updateAt = 0;
        try {
            while ((line = reader.readLine()) != null && !isCancelled()) {
                ContentValues location = null;
                if (legacyFormat) {
                    location = CsvParser.parseHexRow(line);
                } else {
                    location = CsvParser.parseRow(line);
                }
                if (location == null) continue;

                locations.add(location);
                i += 1;

                // Flushes every 100 parsed rows; for example at i = 100 with rowCount 400 the
                // batch is inserted and "25%" is published.
                if (i >= updateAt + 100) {
                    MonitoringApplication.getDataStore().locations.insertAll(locations);
                    locations.clear();
                    int percent = i * 100 / rowCount;
                    publishProgress(prefix + percent + "%");
                    updateAt = i;
                }
            }
            // Inserts the last batch of fewer than 100 rows, also reached when the loop stops on
            // cancel.
            MonitoringApplication.getDataStore().locations.insertAll(locations);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } finally {
            try {
                reader.close();
                fr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Returns the number of parsed rows, not lines read; unparsable lines are skipped and
        // uncounted.
        return i;
    }

    @Override
    protected void onPostExecute(Integer result) {
        reportResult(result);
    }

    @Override
    protected void onProgressUpdate(String... values) {
        updateMessage(values);
    }
}
