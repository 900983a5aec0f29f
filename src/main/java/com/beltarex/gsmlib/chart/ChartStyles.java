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

final class ChartStyles {

    private static final int COLOR_UPLINK   = Color.parseColor("#b59750");
    private static final int COLOR_DOWNLINK = Color.parseColor("#50b552");

    private static final org.a.a.h POINT_STYLE = org.a.a.h.POINT;

    static org.a.c.d createChart(int scale, int labelSize, int axisTextSize) {

        org.a.c.d chart = new org.a.c.d();
        chart.a(FontProvider.getTypeface());
        chart.l(true);
        chart.a(true);
        // Alpha 0 makes these colors fully transparent.
        chart.b(Color.argb(0, 1, 1, 1));
        chart.v(Color.argb(0, 1, 1, 1));
        // Margins scale with the dp8 dimension; scale 8 gives {16, 56, 24, 16}.
        chart.a(new int[] { 2 * scale, 7 * scale, 3 * scale, 2 * scale });
        chart.e(true);
        chart.c(false, false);
        chart.b(false, false);
        chart.g(true);
        chart.c(Color.GRAY);
        chart.f(Color.LTGRAY);
        chart.b(Paint.Align.RIGHT);
        chart.e((float) scale);
        chart.b(0.0);
        chart.a((float) labelSize);
        chart.f(false);
        chart.c((float) axisTextSize);
        chart.d(1.0);
        chart.d(-45.0f);
        chart.a(Paint.Align.RIGHT);

        return chart;
    }

    static void populateChart(org.a.c.d chart, SeriesBounds bounds, boolean fill, int textSize, long minX) {

        ((org.a.c.e) chart.a(0)).a(fill);
        ((org.a.c.e) chart.a(0)).b((float) textSize);
        chart.a((double) minX);

        // The y axis gets three labels: 0, half the rounded maximum and the rounded maximum.
        double roundedMax = ScaleRounder.roundToNiceBound(bounds.getMaxValue());
        chart.c(roundedMax);
        chart.u(0);
        chart.W();
        
        chart.b(0.0, "0 ");
        chart.b(roundedMax / 2.0, formatSpeed(roundedMax / 2.0));
        chart.b(roundedMax, formatSpeed(roundedMax));

        chart.r(0);

        DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        double lastX = bounds.getSeries().k();
        final int timeStepMillis = 20000;

        // Labels fall on multiples of 20 s. For minX 65,432 the first label is at 60,000, which
        // can lie left of the visible edge.
        for (double time = minX - (minX % timeStepMillis); time <= lastX; time += timeStepMillis) {
            chart.a(time, timeFormat.format(new Date((long) time)));
        }
    }

    static org.a.c.e createSeries(int direction) {

        // Any direction other than 0 is drawn as downlink.
        int color = direction == 0 ? COLOR_UPLINK : COLOR_DOWNLINK;
        org.a.c.e series = new org.a.c.e();

        series.a(POINT_STYLE);
        series.a(3f);
        series.a(color);
        series.b(30);

        return series;
    }

    /**
     * Negative input gives an empty label. Above 1000, values are shown whole with a prefix:
     * 1,200,000 gives "1" plus the mega prefix.
     */
    private static String formatSpeed(double speedInBits) {

        if (speedInBits < 0) {
            return "";
        } else if (speedInBits == 0) {
            return "0";
        } else if (speedInBits < 1000) {
            // %s prints the double as is, so 500 shows as "500.0".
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
