// Stand-in for AChartEngine's XYSeries (org.achartengine.model.XYSeries) under its shortened name
// org.a.b.e: a titled list of (x, y) points; y = Double.MAX_VALUE marks a gap.
// a(x, y) = add, a(int) = remove, d() = clear, h() = getItemCount, i() = getMinX, k() = getMaxX.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class e {
    private final String title;
    private final List<double[]> points = new ArrayList<>();

    public e(String title) {
        this.title = title;
    }

    public synchronized void a(double x, double y) {
        points.add(new double[] { x, y });
    }

    public synchronized void a(int index) {
        points.remove(index);
    }

    public synchronized void d() {
        points.clear();
    }

    public synchronized int h() {
        return points.size();
    }

    public synchronized double i() {
        double min = Double.MAX_VALUE;
        for (double[] point : points) {
            min = Math.min(min, point[0]);
        }
        return min;
    }

    public synchronized double k() {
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
        return points.toArray(new double[0][]);
    }
}
