// Stand-in for AChartEngine's XYSeriesRenderer (org.achartengine.renderer.XYSeriesRenderer) under
// its shortened name org.a.c.e: how one XY series is drawn. a(h) = setPointStyle,
// a(float) = setLineWidth, a(boolean) = setDisplayChartValues, b(float) = setChartValuesTextSize,
// b(int) = setDisplayChartValuesDistance.
package org.a.c;

import org.a.a.h;

public class e extends c {
    private h pointStyle = h.POINT;
    private float lineWidth = 1f;
    private boolean displayValues;
    private float valuesTextSize = 10f;
    private int valuesDistance = 100;

    public void a(h pointStyle) {
        this.pointStyle = pointStyle;
    }

    public void a(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void a(boolean displayValues) {
        this.displayValues = displayValues;
    }

    public void b(float valuesTextSize) {
        this.valuesTextSize = valuesTextSize;
    }

    public void b(int valuesDistance) {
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
