// Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer.XYMultipleSeriesRenderer)
// under its shortened name org.a.c.d: the look and the axis ranges of an XY chart.
// Colours: b(int) = setBackgroundColor, v(int) = setMarginsColor, c(int) = setAxesColor,
// f(int) = setLabelsColor. Flags: l = setAntialiasing, a = setApplyBackgroundColor,
// e = setInScroll, g = setShowGrid, f = setShowLegend, c(x, y) = setPanEnabled,
// b(x, y) = setZoomEnabled. Text: a(Typeface) = setTextTypeface, a(float) = setLabelsTextSize,
// c(float) = setAxisTitleTextSize, d(float) = setXLabelsAngle, e(float) = setYLabelsPadding,
// a(Align) = setXLabelsAlign, b(Align) = setYLabelsAlign. Ranges: a(double) = setXAxisMin,
// b(double) = setYAxisMin, c(double) = setYAxisMax, d(double) = setBarSpacing,
// a(int[]) = setMargins (top, left, bottom, right). Labels: r(int) = setXLabels,
// u(int) = setYLabels, a(double, String) = addXTextLabel, b(double, String) = addYTextLabel,
// W() = clearYTextLabels. setYTitle keeps its clear name (com.beltarex.chart.ChartModel calls it).
package org.a.c;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Map;
import java.util.TreeMap;

public class d extends b {
    private Typeface typeface = Typeface.DEFAULT;
    private boolean antialiasing = true;
    private boolean applyBackgroundColor;
    private boolean inScroll;
    private boolean showGrid;
    private boolean showLegend = true;
    private boolean panX = true, panY = true, zoomX = true, zoomY = true;
    private int backgroundColor = Color.BLACK;
    private int marginsColor = Color.TRANSPARENT;
    private int axesColor = Color.LTGRAY;
    private int labelsColor = Color.LTGRAY;
    private int[] margins = { 20, 30, 10, 20 };
    private float labelsTextSize = 10f;
    private float axisTitleTextSize = 12f;
    private float xLabelsAngle;
    private float yLabelsPadding;
    private Paint.Align xLabelsAlign = Paint.Align.CENTER;
    private Paint.Align yLabelsAlign = Paint.Align.CENTER;
    private double xMin = Double.NaN;
    private double yMin = Double.NaN;
    private double yMax = Double.NaN;
    private double barSpacing;
    private int xLabels = 5;
    private int yLabels = 5;
    private String yTitle = "";
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();

    public void a(Typeface typeface) { this.typeface = typeface; }
    public void l(boolean antialiasing) { this.antialiasing = antialiasing; }
    public void a(boolean apply) { this.applyBackgroundColor = apply; }
    public void e(boolean inScroll) { this.inScroll = inScroll; }
    public void g(boolean showGrid) { this.showGrid = showGrid; }
    public void f(boolean showLegend) { this.showLegend = showLegend; }
    public void c(boolean x, boolean y) { panX = x; panY = y; }
    public void b(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void b(int color) { backgroundColor = color; }
    public void v(int color) { marginsColor = color; }
    public void c(int color) { axesColor = color; }
    public void f(int color) { labelsColor = color; }
    public void a(int[] margins) { this.margins = margins; }
    public void a(float size) { labelsTextSize = size; }
    public void c(float size) { axisTitleTextSize = size; }
    public void d(float angle) { xLabelsAngle = angle; }
    public void e(float padding) { yLabelsPadding = padding; }
    public void a(Paint.Align align) { xLabelsAlign = align; }
    public void b(Paint.Align align) { yLabelsAlign = align; }
    public void a(double min) { xMin = min; }
    public void b(double min) { yMin = min; }
    public void c(double max) { yMax = max; }
    public void d(double spacing) { barSpacing = spacing; }
    public void r(int count) { xLabels = count; }
    public void u(int count) { yLabels = count; }
    public synchronized void a(double x, String text) { xTextLabels.put(x, text); }
    public synchronized void b(double y, String text) { yTextLabels.put(y, text); }
    public synchronized void W() { yTextLabels.clear(); }
    public void setYTitle(String title) { yTitle = title; }

    public Typeface getTypeface() { return typeface; }
    public boolean isAntialiasing() { return antialiasing; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public boolean isShowLegend() { return showLegend; }
    public int getBackgroundColor() { return backgroundColor; }
    public int getAxesColor() { return axesColor; }
    public int getLabelsColor() { return labelsColor; }
    public int[] getMargins() { return margins; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public float getAxisTitleTextSize() { return axisTitleTextSize; }
    public float getYLabelsPadding() { return yLabelsPadding; }
    public float getXLabelsAngle() { return xLabelsAngle; }
    public Paint.Align getXLabelsAlign() { return xLabelsAlign; }
    public Paint.Align getYLabelsAlign() { return yLabelsAlign; }
    public double getXAxisMin() { return xMin; }
    public double getYAxisMin() { return yMin; }
    public double getYAxisMax() { return yMax; }
    public int getXLabels() { return xLabels; }
    public int getYLabels() { return yLabels; }
    public String getYTitle() { return yTitle; }
    public synchronized Map<Double, String> getXTextLabels() { return new TreeMap<>(xTextLabels); }
    public synchronized Map<Double, String> getYTextLabels() { return new TreeMap<>(yTextLabels); }
}
