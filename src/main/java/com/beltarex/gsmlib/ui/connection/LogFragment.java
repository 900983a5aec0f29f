/*
 * Shows the signal log per SIM slot and exports it to CSV. While the fragment is resumed, a fresh
 * StatsUpdater pushes record lists into onRecords, which formats them into the SIM 1 or SIM 2 text
 * view; pausing detaches and stops that updater. The save button runs exportLog, which picks a
 * slot directly or through SimCardDialog and onActivityResult, then starts a CsvExportTask. The
 * task's listener is detached on pause and restored on resume, and onExported clears the task so
 * another export can start.
 */
package com.beltarex.gsmlib.ui.connection;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmlib.app.AppPreferences;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.export.CsvExportTask;
import com.beltarex.gsmlib.export.ExportListener;
import com.beltarex.gsmlib.export.LogFormatter;
import com.beltarex.gsmlib.export.SignalRecord;
import com.beltarex.gsmlib.export.StatsUpdater;
import com.beltarex.gsmlib.ui.dialogs.ExportCompleteDialog;
import com.beltarex.gsmlib.ui.dialogs.SimCardDialog;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;
import java.util.List;

/**
 * Section 3: the log of serving cells and service states over the log window, short or detailed
 * as set. The action bar's save button exports it as CSV; with two SIMs the SIM is asked first.
 */
public class LogFragment extends BaseFragment implements StatsUpdater.Listener, ExportListener {
    /**
     * Request code passed to SimCardDialog through setTargetFragment and checked again in
     * onActivityResult.
     */
    private static final int REQUEST_SIM_CARD = 1;

    /**
     * Exists only between onResume and onPause; the null check in refresh relies on this.
     */
    private StatsUpdater statsUpdater;
    /**
     * Non-null while an export is running, which blocks a second export. It is kept across pause
     * so that onResume can reattach its listener.
     */
    private CsvExportTask exportTask;

    /**
     * These view references are nulled in onDestroyView. onRecords tests root so that data
     * arriving without a view is ignored.
     */
    private View root;
    private TextView message;
    private TextView sim1Log;
    private TextView sim2Log;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        message = (TextView) view.findViewById(R.id.log_message);
        sim1Log = (TextView) view.findViewById(R.id.log_sim1);
        sim2Log = (TextView) view.findViewById(R.id.log_sim2);

        setSaveAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportLog();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        message = null;
        sim1Log = null;
        sim2Log = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The log refreshes only while this section is shown.
        statsUpdater = new StatsUpdater();
        statsUpdater.setListener(this);
        statsUpdater.start();
        if (exportTask != null) {
            exportTask.setListener(this);
        }
    }

    @Override
    public void onPause() {
        // The listener is cleared before stopping, so the updater no longer refers to this
        // fragment.
        statsUpdater.clearListener();
        statsUpdater.stop();
        statsUpdater = null;
        if (exportTask != null) {
            exportTask.setListener(null);
        }
        super.onPause();
    }

    @Override
    public void onRecords(int slot, List<SignalRecord> records) {
        // Updates can arrive after onDestroyView, and without a view there is nothing to fill.
        if (root == null) {
            return;
        }
        // StatsUpdater sends slots 0 and 1 with two SIM slots, else slot 0, or -1 without a SIM.
        int dualVisibility = slot != -1 && SimSlots.getInstance().isDualSim() ? View.VISIBLE : View.GONE;
        // Titles and the second log appear only on a dual-SIM device that has a SIM. For example,
        // slot -1 on a dual-SIM device hides all three.
        root.findViewById(R.id.log_sim1_title).setVisibility(dualVisibility);
        root.findViewById(R.id.log_sim2_title).setVisibility(dualVisibility);
        sim2Log.setVisibility(dualVisibility);

        (slot == 1 ? sim2Log : sim1Log).setText(formatLog(records));
        // Only slot 0 or -1 drives the empty message, so an empty SIM 2 list never shows it. For
        // example, slot 0 with no records shows sections_no_data.
        if (slot != 1) {
            message.setText(R.string.sections_no_data);
            message.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The rows as CsvExportTask writes them: a status row when the service state changes, and a
     * signal row for each record with an area code. Tabs part the columns on screen.
     */
    private static String formatLog(List<SignalRecord> records) {
        String delimiter = "\t";
        AppPreferences settings = MonitoringApplication.getSettings();
        boolean detailed = settings.isLogTypeSelected();
        boolean hex = settings.isHexFormat();

        StringBuilder builder = new StringBuilder(LogFormatter.formatHeader(detailed, delimiter));
        // Starting at Integer.MIN_VALUE makes the first record emit a status row unless its
        // serviceState equals that value. For example, states 0, 0, 1 produce status rows before
        // records one and three.
        int prevStatus = Integer.MIN_VALUE;
        for (SignalRecord record : records) {
            if (record.serviceState != prevStatus) {
                builder.append(LogFormatter.formatStatusRow(record.timeMillis, record.serviceState, detailed, delimiter));
                prevStatus = record.serviceState;
            }
            // A record with lac -1 gets no signal row, but a change in its service state still
            // added a status row above.
            if (record.lac != -1) {
                builder.append(LogFormatter.formatSignalRow(record.timeMillis, record.operatorCode, record.cid,
                        record.lac, record.networkType, record.rssi, record.rsrp, record.location, detailed, hex,
                        delimiter));
            }
        }
        // Row breaks are normalised to plain LF, so no carriage returns reach the TextView.
        return builder.toString().replace("\r\n", "\n");
    }

    /**
     * Reads the log anew at once; the section goes on reading it every two seconds.
     */
    public void refresh() {
        // Does nothing while paused, because the updater exists only while the fragment is
        // resumed.
        if (statsUpdater != null) {
            statsUpdater.pollNow();
        }
    }

    private void exportLog() {
        // Taps are ignored while an export is already running.
        if (exportTask != null) {
            return;
        }
        SimSlots simSlots = SimSlots.getInstance();
        // With no SIM in either slot, the export uses slot -1, the same value the updater sends
        // when there is no SIM.
        if (!simSlots.isSimPresent(0) && !simSlots.isSimPresent(1)) {
            startExport(-1);
        } else if (!simSlots.isDualSim()) {
            startExport(0);
        } else {
            // Two SIM slots: the dialog answers through onActivityResult.
            SimCardDialog dialog = SimCardDialog.newInstance();
            dialog.setTargetFragment(this, REQUEST_SIM_CARD);
            dialog.show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "SimCardDialog");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A dismissed dialog gives no RESULT_OK and starts nothing. A missing index extra falls
        // back to slot 0.
        if (requestCode == REQUEST_SIM_CARD && resultCode == Activity.RESULT_OK) {
            startExport(data.getIntExtra("extra_sim_card_index", 0));
        }
    }

    private void startExport(int slot) {
        // The task is assigned before execute, so further taps are refused until onExported.
        exportTask = new CsvExportTask(slot);
        exportTask.setListener(this);
        exportTask.execute();
    }

    @Override
    public void onExported(File file) {
        // The task is cleared first so the next tap can export again. A null file selects
        // export_failed and passes no path.
        exportTask = null;
        ExportCompleteDialog.newInstance(ExportCompleteDialog.ExportType.LOG_EXPORT_COMPLETE,
                getString(file != null ? R.string.export_log_complete : R.string.export_failed),
                file != null ? file.getPath() : null)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "ExportCompleteDialog");
    }
}
