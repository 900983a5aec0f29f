/*
 * Static helpers that configure AChartEngine renderers for the uplink and downlink bar charts.
 * createChart builds a transparent, non-interactive chart with fixed label styling, and
 * createSeries supplies the per-direction colour and line style. populateChart is called on each
 * refresh to set the axis ranges, write Y labels at zero, half and full scale, and write X time
 * labels every 20 seconds. formatSpeed turns a bits-per-second value into a short label with a
 * decimal unit prefix.
 */
package com.beltarex.gsmlib.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmlib.util.ScaleRounder;
import com.beltarex.gsmsignalmonitoring.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.achartengine.chart.PointStyle;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

final class ChartStyles {

    private static final int COLOR_UPLINK   = Color.parseColor("#b59750");
    private static final int COLOR_DOWNLINK = Color.parseColor("#50b552");

    private static final PointStyle POINT_STYLE = PointStyle.POINT;

    static XYMultipleSeriesRenderer createChart(int scale, int labelSize, int axisTextSize) {

        XYMultipleSeriesRenderer chart = new XYMultipleSeriesRenderer();
        chart.setTextTypeface(FontProvider.getTypeface());
        chart.setAntialiasing(true);
        chart.setApplyBackgroundColor(true);
        // Alpha 0 makes the background and margins fully transparent, so whatever is behind the
        // view shows through.
        chart.setBackgroundColor(Color.argb(0, 1, 1, 1));
        chart.setMarginsColor(Color.argb(0, 1, 1, 1));
        // Margins are given as top, left, bottom, right in multiples of scale. With scale 16 they
        // are 32, 112, 48 and 32 pixels, and the wide left side leaves room for the right-aligned
        // Y labels.
        chart.setMargins(new int[] { 2 * scale, 7 * scale, 3 * scale, 2 * scale });
        chart.setInScroll(true);
        chart.setPanEnabled(false, false);
        chart.setZoomEnabled(false, false);
        chart.setShowGrid(true);
        chart.setAxesColor(Color.GRAY);
        chart.setLabelsColor(Color.LTGRAY);
        chart.setYLabelsAlign(Paint.Align.RIGHT);
        chart.setYLabelsPadding((float) scale);
        chart.setYAxisMin(0.0);
        chart.setLabelsTextSize((float) labelSize);
        chart.setShowLegend(false);
        chart.setAxisTitleTextSize((float) axisTextSize);
        chart.setBarSpacing(1.0);
        chart.setXLabelsAngle(-45.0f);
        chart.setXLabelsAlign(Paint.Align.RIGHT);

        return chart;
    }

    /**
     * Expects a series renderer already at index 0, as ChartUpdater adds with createSeries; the
     * casts and lookup fail otherwise.
     */
    static void populateChart(XYMultipleSeriesRenderer chart, SeriesBounds bounds, boolean fill, int textSize, long minX) {

        ((XYSeriesRenderer) chart.getSeriesRendererAt(0)).setDisplayChartValues(fill);
        ((XYSeriesRenderer) chart.getSeriesRendererAt(0)).setChartValuesTextSize((float) textSize);
        chart.setXAxisMin((double) minX);

        // The Y maximum is the rounded series maximum, not the raw one, and the three labels sit
        // at 0, at half of it and at all of it. setYLabels(0) turns off the automatic labels so
        // only these show.
        double roundedMax = ScaleRounder.roundToNiceBound(bounds.getMaxValue());
        chart.setYAxisMax(roundedMax);
        chart.setYLabels(0);
        chart.clearYTextLabels();
        
        chart.addYTextLabel(0.0, "0 ");
        chart.addYTextLabel(roundedMax / 2.0, formatSpeed(roundedMax / 2.0));
        chart.addYTextLabel(roundedMax, formatSpeed(roundedMax));

        chart.setXLabels(0);

        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        double lastX = bounds.getSeries().getMaxX();
        final int timeStepMillis = 20000;

        // Labels start at minX rounded down to a multiple of 20,000 ms and step by 20 s up to the
        // newest point. For example, minX 65,000 gives labels at 60,000, 80,000, 100,000 and so
        // on, each formatted as local clock time.
        for (double time = minX - (minX % timeStepMillis); time <= lastX; time += timeStepMillis) {
            chart.addXTextLabel(time, timeFormat.format(new Date((long) time)));
        }
    }

    static XYSeriesRenderer createSeries(int direction) {

        // Direction 0 gets the uplink colour; any other value gets the downlink colour.
        int color = direction == 0 ? COLOR_UPLINK : COLOR_DOWNLINK;
        XYSeriesRenderer series = new XYSeriesRenderer();

        series.setPointStyle(POINT_STYLE);
        series.setLineWidth(3f);
        series.setColor(color);
        series.setDisplayChartValuesDistance(30);

        return series;
    }

    /**
     * Negative input gives an empty label and zero gives "0". Below 1000 the raw double is printed
     * as it is, so 500 becomes "500.0" followed by the unit. Larger values are divided by 1000, a
     * million or a billion and rounded to a whole number, so 2500 prints as 3 and 12,000,000 as
     * 12, each followed by the matching prefix and unit strings.
     */
    private static String formatSpeed(double speedInBits) {

        if (speedInBits < 0) {
            return "";
        } else if (speedInBits == 0) {
            return "0";
        } else if (speedInBits < 1000) {
            return String.format(Locale.getDefault(), "%s %s", speedInBits,
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_bits_per_second));
        } else if (speedInBits < 1000000) {
            return String.format(Locale.getDefault(), "%.0f %s%s", (speedInBits * 1D) / 1000D,
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_prefix_kilo),
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_bits_per_second));
        } else if (speedInBits < 1000000000) {
            return String.format(Locale.getDefault(), "%.0f %s%s", (speedInBits * 1D) / 1000000D,
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_prefix_mega),
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_bits_per_second));
        } else {
            return String.format(Locale.getDefault(), "%.0f %s%s", (speedInBits * 1D) / 1000000000D,
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_prefix_giga),
                    MonitoringApplication.getInstance().getString(R.string.chart_speed_bits_per_second));
        }
    }
}
