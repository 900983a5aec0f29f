// Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer.XYSeriesRenderer): how
// one XY series is drawn.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    /**
     * No getter here, unlike AChartEngine's getPointStyle, so the style set is never read.
     */
    private PointStyle pointStyle = PointStyle.POINT;
    private float lineWidth = 1f;
    private boolean displayValues;
    private float valuesTextSize = 10f;
    private int valuesDistance = 100;

    public void setPointStyle(PointStyle pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setDisplayChartValues(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public void setChartValuesTextSize(float valuesTextSize) {
        this.valuesTextSize = valuesTextSize;
    }

    public void setDisplayChartValuesDistance(int valuesDistance) {
        this.valuesDistance = valuesDistance;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDisplayChartValues() {
        return displayValues;
    }

    public float getChartValuesTextSize() {
        return valuesTextSize;
    }

    public int getDisplayChartValuesDistance() {
        return valuesDistance;
    }
}
