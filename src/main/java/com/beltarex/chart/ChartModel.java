/*
 * Adds a Y-axis title setter to the achartengine multi-series renderer.
 * ChartDataBuilder.createRenderer fills in the axes and series renderers.
 */
package com.beltarex.chart;

import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * The look of the signal chart: one series renderer per cell of the ChartDataBuilder that made it.
 */
public class ChartModel extends XYMultipleSeriesRenderer {

    public void setYAxisTitle(String title) {
        setYTitle(title);
    }
}
