package com.beltarex.chart;

/**
 * The colours of the slices of a pie chart, in the order of its categories.
 */
public class PieDataSet extends org.a.c.b {

    public void addRenderer(org.a.c.c renderer) {
        addSeriesRenderer(renderer);
    }
}
