/*
 * Draws per-cell time-share pie charts with coloured legends, one per SIM. While the fragment is
 * resumed, a CellStatsUpdater pushes entry lists into onStatsUpdated, which toggles the dual-SIM
 * views and the empty message. It then rebuilds the pie series, slice colours and a spannable
 * legend from the same entries and installs them in that slot's chart and legend views. The
 * section has no export, so it hides the save button.
 */
package com.beltarex.gsmlib.ui.connection;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.chart.CellStatsUpdater;
import com.beltarex.gsmlib.chart.StatsListener;
import com.beltarex.gsmlib.model.CellStatsEntry;
import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.List;

import org.achartengine.ChartFactory;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Section 4: each cell's share of time over the stats window, as a pie chart with its legend, one
 * per SIM.
 */
public class StatsFragment extends BaseFragment implements StatsListener {
    /**
     * Exists only between onResume and onPause.
     */
    private CellStatsUpdater statsUpdater;

    /**
     * Null after onDestroyView; onStatsUpdated uses it to skip updates that have no view.
     */
    private View root;
    private TextView message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        root = view;
        message = (TextView) view.findViewById(R.id.stats_message);

        // Nothing to save here.
        setSaveAction(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
        message = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stats refresh only while this section is shown.
        statsUpdater = new CellStatsUpdater();
        statsUpdater.setListener(this);
        statsUpdater.start();
    }

    @Override
    public void onPause() {
        statsUpdater.removeListener();
        statsUpdater.stop();
        statsUpdater = null;
        super.onPause();
    }

    @Override
    public void onStatsUpdated(int slot, List<CellStatsEntry> entries) {
        if (root == null) {
            return;
        }
        // CellStatsUpdater sends slots 0 and 1 with two SIM slots, else slot 0, or -1 without a SIM.
        int dualVisibility = slot != -1 && SimSlots.getInstance().isDualSim() ? View.VISIBLE : View.GONE;
        // On a single-SIM device, or with slot -1, the SIM titles and the second chart and legend
        // are hidden, leaving only the first pair.
        root.findViewById(R.id.stats_sim1_title).setVisibility(dualVisibility);
        root.findViewById(R.id.stats_sim2_title).setVisibility(dualVisibility);
        root.findViewById(R.id.stats_sim2_chart).setVisibility(dualVisibility);
        root.findViewById(R.id.stats_sim2_legend).setVisibility(dualVisibility);
        // Only slot 0 or -1 drives the empty message; slot 1 with no entries just gets an empty
        // chart.
        if (slot != 1) {
            message.setText(R.string.sections_no_data);
            message.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
        }

        // Read on every update, so a change of the hex setting shows at the next refresh.
        boolean hex = MonitoringApplication.getSettings().isHexFormat();
        CategorySeries series = new CategorySeries("");
        DefaultRenderer renderer = new DefaultRenderer();
        SpannableStringBuilder legend = new SpannableStringBuilder();
        for (CellStatsEntry entry : entries) {
            // The same label names both the pie slice and the legend row, so the two always match.
            String cell = CellUtils.formatValue(entry.cellId, entry.networkRank, hex);
            series.add(cell, entry.percentage);
            SimpleSeriesRenderer slice = new SimpleSeriesRenderer();
            slice.setColor(entry.color);
            // One slice renderer is added per series value, in the same order, so slice i takes
            // entry i's colour.
            renderer.addSeriesRenderer(slice);

            // Newlines go only between rows, never before the first row or after the last.
            if (legend.length() > 0) {
                legend.append('\n');
            }
            int start = legend.length();
            legend.append("\u25A0 ");
            // The span covers only the square, from start to start + 1, leaving the space and the
            // text in the default colour. For example, a row starting at offset 20 colours only
            // offset 20.
            legend.setSpan(new ForegroundColorSpan(entry.color), start, start + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 0 for both levels: no signal value was stored for the cell.
            legend.append(entry.minLevel == 0 && entry.maxLevel == 0
                    ? getContext().getString(R.string.stats_legend_row_no_level, cell, entry.percentage)
                    : getContext().getString(R.string.stats_legend_row, cell, entry.percentage, entry.minLevel, entry.maxLevel));
        }

        // Slots 0 and -1 both go to the first chart; only slot 1 uses the second.
        ViewGroup chart = (ViewGroup) root.findViewById(slot == 1 ? R.id.stats_sim2_chart : R.id.stats_sim1_chart);
        // Each update builds a new pie view, so the previous one is removed first.
        chart.removeAllViews();
        chart.addView(ChartFactory.getPieChartView(getContext(), series, renderer));
        ((TextView) root.findViewById(slot == 1 ? R.id.stats_sim2_legend : R.id.stats_sim1_legend)).setText(legend);
    }
}
