package com.beltarex.chart;

/**
 * The colours of the slices of a pie chart, in the order of its categories.
 */
public class PieDataSet extends org.achartengine.renderer.DefaultRenderer {

    public void addRenderer(org.achartengine.renderer.SimpleSeriesRenderer renderer) {
        addSeriesRenderer(renderer);
    }
}
