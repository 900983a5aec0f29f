/*
 * Shows a signal-strength chart per SIM, with a legend of cells coloured like their series, and
 * saves the charts as one PNG. While the fragment is resumed, an RssiUpdater pushes up to two
 * GraphicalViews with their cell label arrays into onRssiDataUpdated. That method shows or hides
 * the message, titles and second chart according to which charts are null, and showChart installs
 * each chart and builds its legend. Saving renders the content view on white into a bitmap for a
 * StrengthChartTask, whose listener is detached on pause and restored on resume; onChartSaved then
 * clears the task and reports the file.
 */
package com.beltarex.gsmlib.ui.connection;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmlib.chart.ChartListener;
import com.beltarex.gsmlib.chart.RssiDataListener;
import com.beltarex.gsmlib.chart.RssiUpdater;
import com.beltarex.gsmlib.chart.StrengthChartTask;
import com.beltarex.gsmlib.ui.dialogs.ExportCompleteDialog;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.gsmsignalmonitoring.R;

import org.achartengine.GraphicalView;

import java.io.File;

/**
 * Section 1: the signal strength of each cell over the chart window, one chart per SIM. The
 * action bar's save button exports the charts as a PNG.
 */
public class StrengthChartFragment extends BaseFragment implements RssiDataListener, ChartListener {
    /**
     * Exists only between onResume and onPause and is rebuilt on each resume.
     */
    private RssiUpdater rssiUpdater;
    /**
     * Non-null while a PNG is being written; it blocks a second save and survives pause.
     */
    private StrengthChartTask exportTask;

    /**
     * content serves as the flag that the view is alive: it is null after onDestroyView and
     * checked by onRssiDataUpdated.
     */
    private View content;
    private TextView message;
    private ViewGroup sim1Chart;
    private ViewGroup sim2Chart;
    private TextView sim1Legend;
    private TextView sim2Legend;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_strength_chart, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        content = view.findViewById(R.id.strength_chart_content);
        message = (TextView) view.findViewById(R.id.strength_chart_message);
        sim1Chart = (ViewGroup) view.findViewById(R.id.strength_chart_sim1);
        sim2Chart = (ViewGroup) view.findViewById(R.id.strength_chart_sim2);
        sim1Legend = (TextView) view.findViewById(R.id.strength_chart_sim1_legend);
        sim2Legend = (TextView) view.findViewById(R.id.strength_chart_sim2_legend);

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
        message = null;
        sim1Chart = null;
        sim2Chart = null;
        sim1Legend = null;
        sim2Legend = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The charts refresh only while this section is shown.
        rssiUpdater = new RssiUpdater();
        rssiUpdater.setListener(this);
        rssiUpdater.start();
        if (exportTask != null) {
            exportTask.setListener(this);
        }
    }

    @Override
    public void onPause() {
        // The listener is cleared before stopping, so the updater no longer refers to this
        // fragment.
        rssiUpdater.clearListener();
        rssiUpdater.stop();
        rssiUpdater = null;
        if (exportTask != null) {
            exportTask.setListener(null);
        }
        super.onPause();
    }

    @Override
    public void onRssiDataUpdated(GraphicalView chart1, SparseArray<String> cells1, GraphicalView chart2, SparseArray<String> cells2) {
        if (content == null) {
            return;
        }
        // All nulls: READ_PHONE_STATE is not granted.
        message.setVisibility(chart1 == null ? View.VISIBLE : View.GONE);
        // The message text is always the permission one, but it is visible only when chart1 is
        // null. In that case the first chart and its legend are hidden.
        message.setText(R.string.sections_no_permission);
        sim1Chart.setVisibility(chart1 == null ? View.GONE : View.VISIBLE);
        sim1Legend.setVisibility(chart1 == null ? View.GONE : View.VISIBLE);
        // showChart runs only when a chart is present. A null chart leaves the previous view
        // inside its hidden container.
        if (chart1 != null) {
            showChart(sim1Chart, sim1Legend, chart1, cells1);
        }

        // The second chart comes only with two SIM slots.
        int dualVisibility = chart2 == null ? View.GONE : View.VISIBLE;
        // The SIM titles appear only when there are two charts; a single chart carries no SIM
        // label.
        content.findViewById(R.id.strength_chart_sim1_title).setVisibility(dualVisibility);
        content.findViewById(R.id.strength_chart_sim2_title).setVisibility(dualVisibility);
        sim2Chart.setVisibility(dualVisibility);
        sim2Legend.setVisibility(dualVisibility);
        if (chart2 != null) {
            showChart(sim2Chart, sim2Legend, chart2, cells2);
        }
    }

    /**
     * Replaces the container's chart and rebuilds the legend from the sparse array. Keys pick the
     * colour through SignalColors.cellColor, values are the labels shown, and rows follow
     * SparseArray's ascending key order.
     */
    private static void showChart(ViewGroup container, TextView legend, View chart, SparseArray<String> cells) {
        container.removeAllViews();
        container.addView(chart);

        // Each cell in the colour of its series.
        SpannableStringBuilder text = new SpannableStringBuilder();
        for (int i = 0; i < cells.size(); i++) {
            int start = text.length();
            text.append("\u25A0 ");
            // The span covers only the square. For example, an entry starting at offset 12 colours
            // only offset 12, leaving the label in the text colour.
            text.setSpan(new ForegroundColorSpan(SignalColors.cellColor(cells.keyAt(i))), start, start + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Three spaces separate entries on one line, and the last entry keeps its trailing
            // spaces too.
            text.append(cells.valueAt(i)).append("   ");
        }
        legend.setText(text);
    }

    private void exportChart() {
        // A running export, or a content view with no size, yields null, and the tap is ignored.
        Bitmap bitmap = exportTask == null ? drawOnWhite(content) : null;
        if (bitmap == null) {
            return;
        }

        // The task is assigned before execute, so exportChart refuses taps until onChartSaved.
        exportTask = new StrengthChartTask(bitmap);
        exportTask.setListener(this);
        exportTask.execute();
    }

    @Override
    public void onChartSaved(File file) {
        // The task is cleared first so the user can save again. A null file selects export_failed
        // and passes no path.
        exportTask = null;
        ExportCompleteDialog.newInstance(ExportCompleteDialog.ExportType.STRENGTH_CHART_EXPORT_COMPLETE,
                getString(file != null ? R.string.export_chart_complete : R.string.export_failed),
                file != null ? file.getPath() : null)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), "ExportCompleteDialog");
    }
}
