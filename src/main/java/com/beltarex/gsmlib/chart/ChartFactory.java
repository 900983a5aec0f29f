package com.beltarex.gsmlib.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmlib.util.SignalColors;

final class ChartFactory  {
    private static final org.a.a.h POINT_SHAPE = org.a.a.h.POINT;


    /**
     * Builds a new chart for each call. RssiUpdater creates one per slot and refills it on every
     * update.
     */
    static org.a.c.d createChart(
            int margin, int labelTextSize, int axisTextSize) {
        org.a.c.d xyChart = new org.a.c.d();
        xyChart.a( FontProvider.getTypeface() );
        xyChart.l( true );
        xyChart.a( true );
        xyChart.b( Color.argb( 0, 1, 1, 1 ) ); // mark as transparent
        xyChart.v( Color.argb( 0, 1, 1, 1 ) ); // mark as transparent
        xyChart.a( new int[] { margin * 2, margin * 4, margin, margin } ); // margins
        xyChart.e( true );
        xyChart.c( false, false );
        xyChart.b( false, false );
        xyChart.g( true );
        xyChart.c( Color.GRAY );
        xyChart.f( Color.LTGRAY );
        xyChart.b( Paint.Align.RIGHT );
        xyChart.e( (float) margin );
        xyChart.a( (float) labelTextSize );
        xyChart.c( (float) axisTextSize );
        xyChart.f( false );
        // signal strength range
        xyChart.b( -150.0 );
        xyChart.c( -50.0 );

        return xyChart;
    }

    static void fillChart(
            org.a.c.d xyChart, org.a.b.d seriesData,
            boolean isDisplayValues, int textSize, long minTimestamp) {
        xyChart.a( (double) minTimestamp );
        xyChart.c();

        // update chart
        for (int i = 0; i < seriesData.a(); i++) {
            SeriesData series = ( SeriesData ) seriesData.a( i );
            org.a.c.e style = createSeriesStyle( series.getId() );
            style.a( isDisplayValues );
            style.b( (float) textSize );
            xyChart.a( style );
        }
    }

    private static org.a.c.e createSeriesStyle(int seriesId) {
        // The color is derived only from the series id, so a cell keeps the same color on every
        // refresh.
        int color = SignalColors.cellColor( seriesId );

        org.a.c.e serierenderer = new org.a.c.e();
        serierenderer.a( POINT_SHAPE );
        serierenderer.a( 3.0f );
        serierenderer.a( color );
        serierenderer.b( 30 );

        return serierenderer;
    }
}
