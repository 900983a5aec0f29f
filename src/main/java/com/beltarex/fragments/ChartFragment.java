/*
 * Hosts a chart view inside the chart tab's layout. setChart swaps whatever chart is in the
 * container for the new one.
 */
package com.beltarex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beltarex.gsmsignalmonitoring.R;

import org.achartengine.GraphicalView;

/**
 * The chart tab: shows the chart view it was last given.
 */
public class ChartFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_chart, container, false);
    }

    public void setChart(GraphicalView chart) {
        View view = getView();
        // Before onCreateView has run, or after the view is destroyed, there is nowhere to put the
        // chart, so the call is silently dropped.
        if (view == null) return;
        ViewGroup chartContainer = (ViewGroup) view.findViewById(R.id.chart_container);
        // Removing the old views first keeps exactly one chart in the container.
        chartContainer.removeAllViews();
        chartContainer.addView(chart);
    }
}
