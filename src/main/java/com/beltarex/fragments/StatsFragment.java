/*
 * Shows either a pie chart with its description or a plain message in the stats container. Both
 * entry points go through getContainer, which empties the container, so each call replaces
 * whatever was shown before.
 */
package com.beltarex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltarex.gsmsignalmonitoring.R;

import org.achartengine.GraphicalView;

/**
 * The stats tab: a pie chart with its description, or a message when there is nothing to show.
 */
public class StatsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_stats, container, false);
    }

    public void setChart(GraphicalView chart, TextView description) {
        ViewGroup statsContainer = getContainer();
        if (statsContainer == null) return;
        statsContainer.addView(description);
        // A height of 0 with weight 1 lets the chart take all the space left below the description
        // in the LinearLayout.
        statsContainer.addView(chart, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void showMessage(String message) {
        ViewGroup statsContainer = getContainer();
        if (statsContainer == null) return;
        TextView text = new TextView(getActivity());
        text.setText(message);
        statsContainer.addView(text);
    }

    private ViewGroup getContainer() {
        View view = getView();
        if (view == null) return null;
        ViewGroup statsContainer = (ViewGroup) view.findViewById(R.id.stats_container);
        // Clearing here is why neither caller removes old views itself. A null return means the
        // fragment has no view, and the caller then does nothing.
        statsContainer.removeAllViews();
        return statsContainer;
    }
}
