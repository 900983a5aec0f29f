// Stand-in for AChartEngine's PointStyle (org.achartengine.chart.PointStyle).
package org.achartengine.chart;

public enum PointStyle {
    /**
     * Only POINT here; AChartEngine also has X, CIRCLE, SQUARE and others.
     */
    POINT
}
