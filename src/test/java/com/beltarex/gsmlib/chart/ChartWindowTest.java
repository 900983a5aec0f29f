/*
 * Checks the two chart buffers against fixed sample sequences. SignalSeries pads missed steps with
 * the last value and marks missing readings, and SeriesBounds keeps only rising x values. Both are
 * trimmed from the left, and the tests check what remains and what an emptied buffer reports.
 */
package com.beltarex.gsmlib.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.achartengine.model.XYSeries;
import org.junit.Test;

/** The chart window rules: what a series keeps, pads and drops. */
public class ChartWindowTest {

    /**
     * Collects the x column of every point, in stored order, so a whole sequence can be compared
     * in one assertion.
     */
    private static double[] xs(XYSeries series) {
        double[][] points = series.getPoints();
        double[] xs = new double[points.length];
        for (int i = 0; i < points.length; i++) xs[i] = points[i][0];
        return xs;
    }

    @Test
    public void signalSeriesPadsGapsTrimsAndMarksMissingValues() {
        // The third argument is the padding step, as the points below show: the jump from 5000 to
        // 8500 is filled at 1000 intervals before 8500 is stored.
        SignalSeries series = new SignalSeries(7, "7", 1000);
        series.addSample(5000, -70);
        series.addSample(5000, -60); // not newer: ignored
        series.addSample(8500, 0);   // pads 6000, 7000, 8000 with -70; 0 is a gap
        assertArrayEquals(new double[] {5000, 6000, 7000, 8000, 8500}, xs(series.getPoints()), 0);
        assertEquals(-70, series.getPoints().getPoints()[3][1], 0);
        assertEquals(Double.MAX_VALUE, series.getPoints().getPoints()[4][1], 0);

        // Padding up to 10500 adds only 9500, one step past 8500; 10500 itself is not stored.
        series.fillGaps(10500);
        assertEquals(9500, series.getLastTime(), 0);
        series.trimBefore(7000);
        assertArrayEquals(new double[] {7000, 8000, 8500, 9500}, xs(series.getPoints()), 0);

        // Trimming past the last point empties the series, which then takes any sample again.
        series.trimBefore(20000);
        assertEquals(0, series.getPoints().getItemCount());
        series.addSample(1000, -90);
        assertEquals(1000, series.getLastTime(), 0);
    }

    @Test
    public void seriesBoundsKeepsRisingPointsAndScaleFloor() {
        SeriesBounds bounds = new SeriesBounds(1);
        bounds.addPoint(1000, 8000);
        bounds.addPoint(1000, 9000); // same x: dropped
        bounds.addPoint(2000, 0);    // gap, does not move the scale
        bounds.addPoint(3000, -1);
        bounds.addPoint(4000, 12000);
        assertArrayEquals(new double[] {1000, 2000, 3000, 4000}, xs(bounds.getSeries()), 0);
        assertEquals(Double.MAX_VALUE, bounds.getSeries().getPoints()[1][1], 0);
        assertEquals(12000, bounds.getMaxValue(), 0);
        assertEquals(4000, bounds.getLastX(), 0);

        bounds.trimBefore(2500);
        assertArrayEquals(new double[] {3000, 4000}, xs(bounds.getSeries()), 0);
        bounds.trimBefore(5000);
        assertEquals(0, bounds.getSeries().getItemCount());
        // With no points left, the maximum falls back to 5000, the scale floor, and the last x
        // reads as Double.MAX_VALUE.
        assertEquals(5000, bounds.getMaxValue(), 0);
        assertEquals(Double.MAX_VALUE, bounds.getLastX(), 0);
    }
}
