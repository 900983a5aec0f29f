/*
 * Shows the uplink and downlink charts and saves them as one PNG. While the fragment is resumed, a
 * ChartUpdater built from the current context pushes fresh GraphicalViews into onChartsUpdated,
 * which swaps them into the two containers; pausing detaches and stops the updater. Saving draws
 * the whole content view on white and hands the bitmap to a SpeedChartTask. The task's listener is
 * detached on pause and restored on resume, and onChartSaved clears the task and reports the file.
 */
package com.beltarex.gsmlib.ui.connection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltarex.gsmlib.chart.ChartListener;
import com.beltarex.gsmlib.chart.ChartObserver;
import com.beltarex.gsmlib.chart.ChartUpdater;
import com.beltarex.gsmlib.chart.SpeedChartTask;
import com.beltarex.gsmlib.ui.dialogs.ExportCompleteDialog;
import com.beltarex.gsmsignalmonitoring.R;

import org.achartengine.GraphicalView;

import java.io.File;

/**
 * Section 2: uplink and downlink speed over the chart window. The action bar's save button
 * exports both charts as a PNG.
 */
public class SpeedChartFragment extends BaseFragment implements ChartObserver, ChartListener {
    private ChartUpdater chartUpdater;
    /**
     * Non-null while a PNG is being written; it blocks a second save and survives pause.
     */
    private SpeedChartTask exportTask;

    /**
     * content also serves as the flag that the view is alive, since it is null after
     * onDestroyView.
     */
    private View content;
    private ViewGroup uplinkChart;
    private ViewGroup downlinkChart;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.speed_chart_content);
        uplinkChart = (ViewGroup) view.findViewById(R.id.speed_chart_uplink);
        downlinkChart = (ViewGroup) view.findViewById(R.id.speed_chart_downlink);

        setSaveAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exportChart();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        content = null;
        uplinkChart = null;
        downlinkChart = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new updater reads the chart settings as they are now.
        chartUpdater = new ChartUpdater(getContext());
        chartUpdater.setObserver(this);
        chartUpdater.start();
        if (exportTask != null) {
            exportTask.setListener(this);
        }
    }

    @Override
    public void onPause() {
        // The observer is removed before stopping, so the updater no longer refers to this
        // fragment.
        chartUpdater.removeObserver();
        chartUpdater.stop();
        chartUpdater = null;
        if (exportTask != null) {
            exportTask.setListener(null);
        }
        super.onPause();
    }

    @Override
    public void onChartsUpdated(GraphicalView uplinkView, GraphicalView downlinkView) {
        if (content == null) {
            return;
        }
        // Each update brings new chart views. The old ones must be removed first, because a view
        // can belong to only one parent.
        uplinkChart.removeAllViews();
        uplinkChart.addView(uplinkView);
        downlinkChart.removeAllViews();
        downlinkChart.addView(downlinkView);
    }

    private void exportChart() {
        // One expression covers both refusals. A running export, or a content view with no size,
        // yields null, and the tap is ignored.
        Bitmap bitmap = exportTask == null ? drawOnWhite(content) : null;
        if (bitmap == null) {
            return;
        }

        // The bitmap is captured on the main thread before the task starts, so the task works from
        // that snapshot.
        exportTask = new SpeedChartTask(bitmap);
        exportTask.setListener(this);
        exportTask.execute();
    }

    @Override
    public void onChartSaved(File file) {
        // The task is cleared first so the user can save again. A null file selects export_failed
        // and passes no path.
        exportTask = null;
        ExportCompleteDialog.newInstance(ExportCompleteDialog.ExportType.SPEED_CHART_EXPORT_COMPLETE,
                getString(file != null ? R.string.export_chart_complete : R.string.export_failed),
                file != null ? file.getPath() : null)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "ExportCompleteDialog");
    }
}
