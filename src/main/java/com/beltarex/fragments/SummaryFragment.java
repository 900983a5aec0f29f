/*
 * Fills the summary tab's views from strings and numbers the caller has already formatted. Service
 * info and the serving cell go into fixed views. Neighbours are rebuilt by calling
 * clearNeighboringCells and then either addNeighboringCell once per cell or
 * showNoNeighboringCells. Setting service info or the serving cell hides the message view that
 * showMessage reveals, and every method returns at once when the fragment has no view.
 */
package com.beltarex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beltarex.gsmsignalmonitoring.R;
import com.beltarex.widgets.CellColorCircle;
import com.beltarex.widgets.StrengthBar;

/**
 * The summary tab: service state, the serving cell and the neighbouring cells. Updates that come
 * before the tab's view exists are dropped; the main screen sends the state again on resume.
 */
public class SummaryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab_summary, container, false);
    }

    public void setServiceInfo(String status, String netType, String mcc, String mnc, String network, boolean home) {
        View view = getView();
        if (view == null) return;
        // A message shown earlier by showMessage is hidden as soon as service data arrives.
        view.findViewById(R.id.summary_message).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.summary_status)).setText(status);
        ((TextView) view.findViewById(R.id.summary_net_type)).setText(netType);
        ((TextView) view.findViewById(R.id.summary_mcc)).setText(mcc);
        ((TextView) view.findViewById(R.id.summary_mnc)).setText(mnc);
        ((TextView) view.findViewById(R.id.summary_network)).setText(network);
        // The home indicator shows only when home is true. GONE also frees the space it takes up.
        view.findViewById(R.id.summary_home).setVisibility(home ? View.VISIBLE : View.GONE);
    }

    public void setServingCell(String cid, String lac, String dbm, int signalColor, int quality, int cellColor,
                               boolean showLatLon, String name, double latitude, double longitude) {
        View view = getView();
        if (view == null) return;
        view.findViewById(R.id.summary_message).setVisibility(View.GONE);
        bindCell(view.findViewById(R.id.summary_serving_cell), cid, lac, dbm, signalColor, quality, cellColor,
                showLatLon, name, latitude, longitude);
    }

    /**
     * Only the neighbour list is emptied. The service info and serving cell views keep their text.
     */
    public void clearNeighboringCells() {
        View view = getView();
        if (view == null) return;
        ((ViewGroup) view.findViewById(R.id.summary_neighbors)).removeAllViews();
    }

    /**
     * This appends rather than replaces, so the caller clears the list first. Otherwise the text
     * lands after any existing rows.
     */
    public void showNoNeighboringCells() {
        View view = getView();
        if (view == null) return;
        TextView text = new TextView(getActivity());
        text.setText(R.string.summary_info_no_neighbors);
        ((ViewGroup) view.findViewById(R.id.summary_neighbors)).addView(text);
    }

    public void addNeighboringCell(String cid, String lac, String dbm, int signalColor, int quality, int cellColor,
                                   boolean showLatLon, String name, double latitude, double longitude) {
        View view = getView();
        if (view == null) return;
        ViewGroup neighbors = (ViewGroup) view.findViewById(R.id.summary_neighbors);
        // Each neighbour gets its own row from tab_summary_cell and is bound by the same bindCell
        // as the serving cell. Both layouts must therefore hold the same cell view ids.
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.tab_summary_cell, neighbors, false);
        bindCell(row, cid, lac, dbm, signalColor, quality, cellColor, showLatLon, name, latitude, longitude);
        neighbors.addView(row);
    }

    public void showMessage(String message) {
        View view = getView();
        if (view == null) return;
        // Unlike the stats tab, the message is a fixed view that is made visible; the other views
        // keep their content.
        TextView text = (TextView) view.findViewById(R.id.summary_message);
        text.setText(message);
        text.setVisibility(View.VISIBLE);
    }

    public void clear() {
        View view = getView();
        if (view == null) return;
        // setServiceInfo repeats the view check and hides the message view, so clear also hides
        // any message.
        setServiceInfo("", "", "", "", "", false);
        // A Double.MIN_VALUE latitude makes bindCell use just the empty name, and showLatLon false
        // hides the location view as well.
        bindCell(view.findViewById(R.id.summary_serving_cell), "", "", "", 0, 0, 0, false, "", Double.MIN_VALUE, Double.MIN_VALUE);
        clearNeighboringCells();
    }

    /**
     * The quality is the strength bar's level, 0..10000. Double.MIN_VALUE coordinates mean that no
     * location is known, and only the name is shown.
     */
    private static void bindCell(View row, String cid, String lac, String dbm, int signalColor, int quality, int cellColor,
                                 boolean showLatLon, String name, double latitude, double longitude) {
        ((CellColorCircle) row.findViewById(R.id.cell_color)).setColor(cellColor);
        ((TextView) row.findViewById(R.id.cell_cid)).setText(cid);
        ((TextView) row.findViewById(R.id.cell_lac)).setText(lac);
        ((StrengthBar) row.findViewById(R.id.cell_strength)).setStrength(dbm, signalColor, quality);
        // The location line is hidden unless showLatLon is true. Its text is set either way.
        TextView location = (TextView) row.findViewById(R.id.cell_location);
        location.setVisibility(showLatLon ? View.VISIBLE : View.GONE);
        // Only the latitude is tested for the no-location marker. For example, name "Tower" with
        // 51.5 and -0.1 shows "Tower (51.5, -0.1)", while latitude Double.MIN_VALUE shows just
        // "Tower".
        location.setText(latitude == Double.MIN_VALUE ? name : name + " (" + latitude + ", " + longitude + ")");
    }
}
