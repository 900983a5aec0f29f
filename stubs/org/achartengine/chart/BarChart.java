// Stand-in for AChartEngine's BarChart (org.achartengine.chart.BarChart), holding only its Type.
package org.achartengine.chart;

public class BarChart {

    public enum Type {
        /**
         * Only DEFAULT here; AChartEngine also defines STACKED.
         */
        DEFAULT
    }
}
