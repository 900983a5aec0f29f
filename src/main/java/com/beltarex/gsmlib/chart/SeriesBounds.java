/*
 * Wraps one chart series, accepting only points with increasing x, and tracks the largest value
 * seen, with 5000 as the floor. A lastX of Double.MAX_VALUE marks an empty series, so the first
 * point is always accepted. trimBefore restores that empty state whenever it empties the series.
 */
package com.beltarex.gsmlib.chart;

import org.achartengine.model.XYSeries;

public class SeriesBounds {

    private final XYSeries series;
    private double maxValue = 5000;
    private double lastX;

    public SeriesBounds(int direction) {

        series = new XYSeries(direction == 0 ? "Uplink" : "Downlink");
        lastX = Double.MAX_VALUE;
    }

    public void addPoint(double x, double y) {

        // Points not strictly newer than the last accepted one are dropped, which keeps the series
        // in time order.
        if (x <= lastX && lastX != Double.MAX_VALUE) {
            return;
        }

        double processedY = y;

        // -1 and 0 are plotted as Double.MAX_VALUE
        if (processedY == -1 || processedY == 0) {
            processedY = Double.MAX_VALUE;
        }

        // Uses the raw y, so 0 and -1 never reach the maximum, which is at least 5000. A y of 8000
        // raises it to 8000, while 3000 leaves it at 5000.
        if (y > maxValue) {
            maxValue = y;
        }

        series.add(x, processedY);
        lastX = x;
    }

    public double getMaxValue() {
        return maxValue;
    }

    public void trimBefore(double timeInMillis) {

        if (timeInMillis > lastX) {
            series.clear();
        } else {
            while (series.getMinX() < timeInMillis && series.getItemCount() > 0) {
                series.remove(0);
            }
        }

        if (series.getItemCount() == 0) {
            lastX = Double.MAX_VALUE;
            maxValue = 5000;
        }
    }

    public double getLastX() {
        return lastX;
    }

    public XYSeries getSeries() {
        return series;
    }
}
