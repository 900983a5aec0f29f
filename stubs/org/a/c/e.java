// Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer.XYSeriesRenderer) under
// its shortened name org.a.c.e: how one XY series is drawn.
package org.a.c;

import org.a.a.h;

public class e extends c {
    private h pointStyle = h.POINT;
    private float lineWidth = 1f;
    private boolean displayValues;
    private float valuesTextSize = 10f;
    private int valuesDistance = 100;

    public void setPointStyle(h pointStyle) {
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

    public boolean isDisplayValues() {
        return displayValues;
    }

    public float getValuesTextSize() {
        return valuesTextSize;
    }

    public int getValuesDistance() {
        return valuesDistance;
    }
}
