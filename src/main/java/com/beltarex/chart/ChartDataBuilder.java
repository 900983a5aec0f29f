/*
 * Builds the signal chart from the database. build reads each chosen cell's Measurings rows in a
 * time window into one XYSeries, and createRenderer then makes a matching ChartModel with one
 * renderer per series. The two methods share cellIds, so createRenderer must be called after
 * build, and renderer i belongs to series i.
 */
package com.beltarex.chart;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.beltarex.gsmlib.util.CellUtils;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.util.CellDatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * The data of the signal chart: one series of dBm values over time per cell. A reading of 0 (no
 * value) or Integer.MIN_VALUE (cell not visible) is a gap in its line.
 */
public class ChartDataBuilder extends XYMultipleSeriesDataset {
    /**
     * Cell ids in the order their series were added, so createRenderer can colour renderer i by
     * the cell of series i.
     */
    private final List<Integer> cellIds = new ArrayList<Integer>();

    /**
     * Replaces the series by those of the given cells, measured from fromTime to toTime.
     */
    public void build(HashSet<Integer> cells, CellDatabaseHelper helper, long fromTime, long toTime, boolean hexFormat) {
        // Both the dataset and cellIds are emptied first. This stops repeated builds from piling
        // up series and keeps the two lists aligned.
        clear();
        cellIds.clear();
        SQLiteDatabase db = helper.getReadableDatabase();
        // HashSet iteration order is unspecified, so the order of the series can differ between
        // builds. cellIds records whichever order was used.
        for (int cid : cells) {
            XYSeries series = new XYSeries(CellUtils.formatIntOrHex(cid, hexFormat));
            // The window is open at fromTime and closed at toTime: a row at exactly fromTime is
            // skipped, and a row at toTime is kept. Rows come in time order.
            Cursor cursor = db.rawQuery("SELECT m_time, m_strength FROM Measurings JOIN Cells ON Measurings.m_c_id = Cells._id"
                    + " WHERE c_cid = ? AND m_time > ? AND m_time <= ? ORDER BY m_time",
                    new String[]{String.valueOf(cid), String.valueOf(fromTime), String.valueOf(toTime)});
            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                int strength = cursor.getInt(1);
                // Missing readings become Double.MAX_VALUE, which the chart treats as a gap. For
                // example, strengths -85, 0, -90 draw two separate pieces of line instead of a
                // point at 0.
                series.add(cursor.getLong(0), strength == 0 || strength == Integer.MIN_VALUE ? Double.MAX_VALUE : strength);
            }
            cursor.close();
            addSeries(series);
            cellIds.add(cid);
        }
    }

    /**
     * Makes the chart's look for the series last built: each cell in its own colour, time from
     * fromTime on, and dBm from -150 to -50.
     */
    public ChartModel createRenderer(boolean showValues, long fromTime) {
        ChartModel model = new ChartModel();
        model.setXAxisMin((double) fromTime);
        model.setYAxisMin(-150.0);
        model.setYAxisMax(-50.0);
        for (int cid : cellIds) {
            XYSeriesRenderer renderer = new XYSeriesRenderer();
            renderer.setColor(SignalColors.cellColor(cid));
            renderer.setLineWidth(3.0f);
            renderer.setDisplayChartValues(showValues);
            model.addSeriesRenderer(renderer);
        }
        return model;
    }
}
