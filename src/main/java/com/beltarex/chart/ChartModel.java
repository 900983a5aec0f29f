package com.beltarex.chart;

/**
 * The look of the signal chart: one series renderer per cell of the ChartDataBuilder that made it.
 */
public class ChartModel extends org.achartengine.renderer.XYMultipleSeriesRenderer {

    public void setYAxisTitle(String title) {
        setYTitle(title);
    }
}
