// Stand-in for AChartEngine's BarChart.Type (org.achartengine.chart.BarChart.Type) under its
// shortened name org.a.a.b.a.
package org.a.a.b;

public enum a_2 {
    DEFAULT
}
