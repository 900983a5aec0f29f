// Stand-in for AChartEngine's PointStyle (org.achartengine.chart.PointStyle) under its shortened
// name org.a.a.h.
package org.a.a;

public enum h {
    POINT
}
