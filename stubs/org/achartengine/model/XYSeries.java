// Stand-in for AChartEngine's XYSeries (org.achartengine.model.XYSeries): a titled list of (x, y)
// points; y = Double.MAX_VALUE marks a gap.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYSeries {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public XYSeries(String title) {
        this.title = title;
    }

    public synchronized void add(double x, double y) {
        points.add(new double[] { x, y });
    }

    public synchronized void remove(int index) {
        points.remove(index);
    }

    public synchronized void clear() {
        points.clear();
    }

    public synchronized int getItemCount() {
        return points.size();
    }

    public synchronized double getMinX() {
        double min = Double.MAX_VALUE;
        for (double[] point : points) {
            min = Math.min(min, point[0]);
        }
        return min;
    }

    public synchronized double getMaxX() {
        double max = -Double.MAX_VALUE;
        for (double[] point : points) {
            max = Math.max(max, point[0]);
        }
        return max;
    }

    public String getTitle() {
        return title;
    }

    /** A copy of the points, each as { x, y }. */
    public synchronized double[][] getPoints() {
        // AChartEngine's XYSeries has no such method and gives points one at a time through getX
        // and getY.
        return points.toArray(new double[0][]);
    }
}
