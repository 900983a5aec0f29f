package com.beltarex.chart;

/**
 * The look of the signal chart: one series renderer per cell of the ChartDataBuilder that made it.
 */
public class ChartModel extends org.a.c.d {

    public void setYAxisTitle(String title) {
        setYTitle(title);
    }
}
