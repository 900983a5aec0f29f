// Stand-in for AChartEngine's XYMultipleSeriesRenderer (org.achartengine.renderer.XYMultipleSeriesRenderer):
// the look and the axis ranges of an XY chart. setMargins takes top, left, bottom, right.
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Map;
import java.util.TreeMap;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private Typeface typeface = Typeface.DEFAULT;
    private boolean antialiasing = true;
    private boolean applyBackgroundColor;
    /**
     * inScroll, showGrid, the pan and zoom flags, marginsColor and barSpacing are stored without
     * getters, so nothing reads them here, unlike AChartEngine, whose charts use them when
     * drawing.
     */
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
    /**
     * An unset limit is NaN here, while AChartEngine marks an unset limit with
     * MathHelper.NULL_VALUE, Double.MAX_VALUE.
     */
    private double xMin = Double.NaN;
    private double yMin = Double.NaN;
    /**
     * One y range only; AChartEngine keeps a range for each scale and these setters fill scale 0.
     */
    private double yMax = Double.NaN;
    private double barSpacing;
    private int xLabels = 5;
    private int yLabels = 5;
    private String yTitle = "";
    private final Map<Double, String> xTextLabels = new TreeMap<>();
    private final Map<Double, String> yTextLabels = new TreeMap<>();

    public void setTextTypeface(Typeface typeface) { this.typeface = typeface; }
    public void setAntialiasing(boolean antialiasing) { this.antialiasing = antialiasing; }
    public void setApplyBackgroundColor(boolean apply) { this.applyBackgroundColor = apply; }
    public void setInScroll(boolean inScroll) { this.inScroll = inScroll; }
    public void setShowGrid(boolean showGrid) { this.showGrid = showGrid; }
    public void setShowLegend(boolean showLegend) { this.showLegend = showLegend; }
    public void setPanEnabled(boolean x, boolean y) { panX = x; panY = y; }
    public void setZoomEnabled(boolean x, boolean y) { zoomX = x; zoomY = y; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setMarginsColor(int color) { marginsColor = color; }
    public void setAxesColor(int color) { axesColor = color; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
    public void setXLabelsAngle(float angle) { xLabelsAngle = angle; }
    public void setYLabelsPadding(float padding) { yLabelsPadding = padding; }
    public void setXLabelsAlign(Paint.Align align) { xLabelsAlign = align; }
    public void setYLabelsAlign(Paint.Align align) { yLabelsAlign = align; }
    public void setXAxisMin(double min) { xMin = min; }
    public void setYAxisMin(double min) { yMin = min; }
    public void setYAxisMax(double max) { yMax = max; }
    public void setBarSpacing(double spacing) { barSpacing = spacing; }
    public void setXLabels(int count) { xLabels = count; }
    public void setYLabels(int count) { yLabels = count; }
    public synchronized void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
    public synchronized void addYTextLabel(double y, String text) { yTextLabels.put(y, text); }
    public synchronized void clearYTextLabels() { yTextLabels.clear(); }
    public void setYTitle(String title) { yTitle = title; }

    public Typeface getTextTypeface() { return typeface; }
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
    /**
     * Gives a sorted copy; AChartEngine has no such getter and offers getXTextLabelLocations and
     * getXTextLabel instead.
     */
    public synchronized Map<Double, String> getXTextLabels() { return new TreeMap<>(xTextLabels); }
    public synchronized Map<Double, String> getYTextLabels() { return new TreeMap<>(yTextLabels); }
}
