/*
 * Writes the signal records of one SIM slot to a new CSV file on external storage, off the UI
 * thread, and hands the file to an ExportListener. doInBackground finds a free file name with
 * createLogFile, loads the records with loadRecords and writes them with writeCsv, which builds
 * each line through LogFormatter. A step that fails yields a null result. onPostExecute stores the
 * result and notifies the listener, and setListener replays a stored non-null result to a listener
 * attached after completion.
 */
package com.beltarex.gsmlib.export;

import android.os.AsyncTask;
import android.os.Environment;
import android.text.format.DateFormat;

import com.crashlytics.android.Crashlytics;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.database.DatabaseFiles;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * Asynchronously generate CSV files
 */
public class CsvExportTask extends AsyncTask<Void, Void, File> {

    /**
     * SIM slot whose records are exported, passed unchanged to the data store query.
     */
    private final int slot;
    private ExportListener listener;
    private File resultFile;

    public CsvExportTask(int slot) {
        this.slot = slot;
    }

    /**
     * A listener attached after onPostExecute gets the stored file at once. Before completion it
     * is only kept for onPostExecute to call. A null result is never replayed.
     */
    public void setListener(ExportListener listener) {
        this.listener = listener;

        if (this.listener != null && this.resultFile != null) {
            this.listener.onExported(this.resultFile);
        }
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute, so resultFile stays null and
        // setListener will not replay anything for a cancelled export.
        listener = null;
    }

    @Override
    protected File doInBackground(Void... params) {
        File target = createLogFile();
        // Without a writable folder there is no export, and the records are never loaded.
        if (target == null) {
            return null;
        }

        //load log data
        List<SignalRecord> dataPoints = loadRecords(slot);


        return writeCsv(target, dataPoints);
    }

    @Override
    protected void onPostExecute(File file) {
        // Kept so that setListener can replay the result to a listener attached later.
        this.resultFile = file;

        if (this.listener != null) {
            this.listener.onExported(file);
        }

        // Cleared after delivery so the current listener is notified only once.
        this.listener = null;
    }

    /**
     * Load records from the database
     */
    private static List<SignalRecord> loadRecords(final int slot) {
        int exportHours = MonitoringApplication.getSettings().getLogSize();

        boolean allLac = MonitoringApplication.getSettings().isLocationSearchEnabled();

        // The window ends at the database file's last modification, not at the current time. With
        // a log size of 24 hours, the cutoff is 24 * 3,600,000 = 86,400,000 ms before that moment.
        long dataFilter = DatabaseFiles.getDatabaseLastModified() - 1000L * 60 * 60 * exportHours;

        return MonitoringApplication.getDataStore().strength.getMeasurements(dataFilter, allLac, slot);
    }

    /**
     * Pick a not yet existing log file in the export folder on external storage
     * @return The log file or null if external storage is not writable
     */
    private static File createLogFile() {
        String exportFolderName = MonitoringApplication.getInstance().getString(R.string.export_folder);

        // The prefix follows the same detailed/short setting that writeCsv reads again, so the
        // name matches the columns written.
        String fileNamePrefix = MonitoringApplication.getSettings().isLogTypeSelected() ? "log-detailed" : "log-short";

        //locate the export folder on external storage
        File extStorageDirectory = Environment.getExternalStorageDirectory();

        File target;

        if (extStorageDirectory.canWrite()) {
            extStorageDirectory = new File(extStorageDirectory.getPath() + "/" + exportFolderName);

            if (!extStorageDirectory.exists()) {
                extStorageDirectory.mkdir();
            }

            // The name has minute resolution, so two exports in the same minute share this base
            // name, and the loop below tells them apart.
            String fileName = fileNamePrefix +
                    "_" + DateFormat.format("yyyy-MM-dd_kk-mm", new Date());


            target = new File(extStorageDirectory, fileName + ".csv");

            int i = 2;

            // Counts up from 2 until a free name is found, for example name.csv, then name
            // (2).csv, then name (3).csv.
            while (target.exists()) {
                target = new File(extStorageDirectory, fileName + " (" + i + ").csv");
                i++;
            }

            return target;
        } else {
            // Reported to Crashlytics and answered with null, which doInBackground passes on as
            // the task result.
            Crashlytics.logException(new Exception("Root folder is not allowed to write files"));
            return null;
        }
    }

    /**
     * Persist the given list of signal records in CSV format to the given target file
     * @param target The file to which the data will be persisted
     * @param records The list of signal records
     * @return The target file or null if an error was encountered
     */
    private static File writeCsv(final File target, final List<SignalRecord> records) {
        FileWriter fileWriter = null;

        BufferedWriter bufferedWriter = null;

        try {
            // Settings are read once here so that every row of one file uses the same layout,
            // number format and delimiter.
            boolean isDetailedMode = MonitoringApplication.getSettings().isLogTypeSelected();

            boolean hexFormat = MonitoringApplication.getSettings().isHexFormat();

            String delimiter = MonitoringApplication.getSettings().getLogDelimiter();

            fileWriter = new FileWriter(target, false);
            bufferedWriter = new BufferedWriter(fileWriter);

            bufferedWriter.write(LogFormatter.formatHeader(isDetailedMode, delimiter));

            // A status row is written only when the service state changes. Starting from
            // Integer.MIN_VALUE makes the first record count as a change for any other state, so
            // the data opens with a status row.
            int prevStatus = Integer.MIN_VALUE;

            for(SignalRecord dataPoint : records) {

                if (dataPoint.serviceState != prevStatus) {
                    bufferedWriter.write(LogFormatter.formatStatusRow(
                            dataPoint.timeMillis,
                            dataPoint.serviceState,
                            isDetailedMode,
                            delimiter)
                    );
                    prevStatus = dataPoint.serviceState;
                }

                // Records with lac -1 get no signal row, but they may still have produced a status
                // row above.
                if (dataPoint.lac != -1) {
                    bufferedWriter.write(LogFormatter.formatSignalRow(
                            dataPoint.timeMillis,
                            dataPoint.operatorCode,
                            dataPoint.cid,
                            dataPoint.lac,
                            dataPoint.networkType,
                            dataPoint.rssi,
                            dataPoint.rsrp,
                            dataPoint.location,
                            isDetailedMode,
                            hexFormat,
                            delimiter)
                    );
                }

            }

            // Flushed inside the try so that a write error here still reaches the catch and yields
            // null.
            bufferedWriter.flush();

            return target;

        } catch (IOException e) {
            Crashlytics.logException(e);
            return null;

        } finally {
            // Closing the BufferedWriter also closes the FileWriter it wraps, so the second close
            // finds it already closed. Close errors are ignored because the return value is
            // already decided.
            if (bufferedWriter != null) {
                try {
                    bufferedWriter.close();
                } catch (IOException e) {}
            }

            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {}
            }
        }

    }

}
