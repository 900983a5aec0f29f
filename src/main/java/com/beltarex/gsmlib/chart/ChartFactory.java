/*
 * Builds and restyles AChartEngine renderers for signal strength charts. createChart makes a
 * transparent renderer with panning and zooming off and a fixed vertical range; fillChart is
 * called on every refresh to move the start of the time axis and replace the per-series renderers
 * with one styled renderer per series in the dataset.
 */
package com.beltarex.gsmlib.chart;

import android.graphics.Color;
import android.graphics.Paint;

import com.beltarex.gsmlib.util.FontProvider;
import com.beltarex.gsmlib.util.SignalColors;

import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

final class ChartFactory  {
    private static final PointStyle POINT_SHAPE = PointStyle.POINT;


    static XYMultipleSeriesRenderer createChart(
            int margin, int labelTextSize, int axisTextSize) {
        XYMultipleSeriesRenderer xyChart = new XYMultipleSeriesRenderer();
        xyChart.setTextTypeface( FontProvider.getTypeface() );
        xyChart.setAntialiasing( true );
        xyChart.setApplyBackgroundColor( true );
        // Alpha 0 makes the colour fully transparent, so the RGB part has no visible effect.
        xyChart.setBackgroundColor( Color.argb( 0, 1, 1, 1 ) ); // mark as transparent
        xyChart.setMarginsColor( Color.argb( 0, 1, 1, 1 ) ); // mark as transparent
        // AChartEngine takes margins as top, left, bottom, right: margin 8 gives {16, 32, 8, 8},
        // the widest on the left where the right-aligned Y labels are drawn.
        xyChart.setMargins( new int[] { margin * 2, margin * 4, margin, margin } ); // margins
        xyChart.setInScroll( true );
        xyChart.setPanEnabled( false, false );
        xyChart.setZoomEnabled( false, false );
        xyChart.setShowGrid( true );
        xyChart.setAxesColor( Color.GRAY );
        xyChart.setLabelsColor( Color.LTGRAY );
        xyChart.setYLabelsAlign( Paint.Align.RIGHT );
        xyChart.setYLabelsPadding( (float) margin );
        xyChart.setLabelsTextSize( (float) labelTextSize );
        xyChart.setAxisTitleTextSize( (float) axisTextSize );
        xyChart.setShowLegend( false );
        // signal strength range
        xyChart.setYAxisMin( -150.0 );
        xyChart.setYAxisMax( -50.0 );

        return xyChart;
    }

    static void fillChart(
            XYMultipleSeriesRenderer xyChart, XYMultipleSeriesDataset seriesData,
            boolean isDisplayValues, int textSize, long minTimestamp) {
        xyChart.setXAxisMin( (double) minTimestamp );
        // Renderers pair with series by index, so they are cleared and re-added in dataset order;
        // keeping old ones would mismatch styles whenever the set of series changes.
        xyChart.removeAllRenderers();

        // update chart
        for (int i = 0; i < seriesData.getSeriesCount(); i++) {
            // The cast requires every series in the dataset to be a SeriesData.
            SeriesData series = ( SeriesData ) seriesData.getSeriesAt( i );
            XYSeriesRenderer style = createSeriesStyle( series.getId() );
            style.setDisplayChartValues( isDisplayValues );
            style.setChartValuesTextSize( (float) textSize );
            xyChart.addSeriesRenderer( style );
        }
    }

    private static XYSeriesRenderer createSeriesStyle(int seriesId) {
        // The colour comes from the series id, so a given id keeps the same colour across
        // refreshes.
        int color = SignalColors.cellColor( seriesId );

        XYSeriesRenderer serierenderer = new XYSeriesRenderer();
        serierenderer.setPointStyle( POINT_SHAPE );
        serierenderer.setLineWidth( 3.0f );
        serierenderer.setColor( color );
        serierenderer.setDisplayChartValuesDistance( 30 );

        return serierenderer;
    }
}
