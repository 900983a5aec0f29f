/*
 * Exposes the inherited addSeriesRenderer as addRenderer. Each call adds the colour of the next
 * slice, so calls must follow the category order.
 */
package com.beltarex.chart;

import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * The colours of the slices of a pie chart, in the order of its categories.
 */
public class PieDataSet extends DefaultRenderer {

    public void addRenderer(SimpleSeriesRenderer renderer) {
        addSeriesRenderer(renderer);
    }
}
