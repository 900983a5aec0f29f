/*
 * Renders the log tab as a header text above a table with one inflated row per addRow call.
 * setHeader also empties the table, so a caller starting a new log sets the header before adding
 * rows.
 */
package com.beltarex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * The log tab: a header and one row per serving cell change. Setting the header starts a new log.
 */
public class LogFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_log, container, false);
    }

    public void setHeader(String header) {
        View view = getView();
        // Calls made while the fragment has no view are ignored, for the header and for rows
        // alike. Nothing is buffered for later.
        if (view == null) return;
        ((TextView) view.findViewById(R.id.log_header)).setText(header);
        ((ViewGroup) view.findViewById(R.id.log_table)).removeAllViews();
    }

    public void addRow(String time, String cid, String lac) {
        View view = getView();
        if (view == null) return;
        ViewGroup table = (ViewGroup) view.findViewById(R.id.log_table);
        // The row is inflated with the table as parent but not attached, so the table's layout
        // params apply and addView attaches it exactly once.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.tab_log_row, table, false);
        ((TextView) row.findViewById(R.id.log_row_time)).setText(time);
        ((TextView) row.findViewById(R.id.log_row_cid)).setText(cid);
        ((TextView) row.findViewById(R.id.log_row_lac)).setText(lac);
        table.addView(row);
    }
}
