/*
 * Time series of one signal with a fixed spacing, where Double.MAX_VALUE in lastTime and lastValue
 * means no data yet. Adding a sample first fills gaps by repeating the last value at each interval
 * up to the new time, and trimBefore drops old points and resets both sentinels once the series is
 * empty.
 */
package com.beltarex.gsmlib.chart;

public class SignalSeries {
    private final SeriesData points;
    private final int interval;

    // last read data
    private double lastTime;
    private double lastValue;


    SignalSeries(int id, String title, int interval) {
        this.points = new SeriesData( title, id );
        this.interval = interval;

        this.lastTime = Double.MAX_VALUE;
        this.lastValue = Double.MAX_VALUE;
    }

    public void addSample(double timestamp, double value) {
        // Once data exists, samples not newer than the last one are ignored: with lastTime 5000,
        // samples at 5000 or 4000 are dropped.
        if (timestamp <= lastTime && lastTime != Double.MAX_VALUE) {
            return;
        }

        fillGaps( timestamp );

        // Readings of 0 or Integer.MAX_VALUE are stored as Double.MAX_VALUE.
        if (value == 0.0 || value == Integer.MAX_VALUE) {
            value = Double.MAX_VALUE;
        }

        points.add( timestamp, value );

        this.lastValue = value;
        this.lastTime = timestamp;
    }

    void fillGaps(double currentTime) {
        if (lastTime == Double.MAX_VALUE) {
            return;
        }

        // With interval 1000, lastTime 5000 and currentTime 8500, points at 6000, 7000 and 8000
        // are added with lastValue, and lastTime ends at 8000.
        double gapTime = lastTime + interval;
        while (gapTime < currentTime) {
            points.add( gapTime, lastValue );
            this.lastTime = gapTime;

            gapTime += interval;
        }
    }

    /**
     * Removes data points older than the specified timestamp.
     */
    void trimBefore(double timestamp) {
        // If even the newest point is older than the cut, everything is cleared; otherwise points
        // are removed from the front, which relies on them being in ascending time order.
        if (this.lastTime < timestamp) {
            this.points.clear();
        }
        else {
            while (this.points.getItemCount() > 0 && this.points.getMinX() < timestamp) {
                this.points.remove( 0 );
            }
        }

        if (this.points.getItemCount() == 0) {
            // Resetting the sentinels lets the next sample be accepted at any timestamp and stops
            // fillGaps from adding points until then.
            this.lastTime = Double.MAX_VALUE;
            this.lastValue = Double.MAX_VALUE;
        }
    }

    public double getLastTime() {
        return lastTime;
    }

    public int getId() {
        return points.getId();
    }

    SeriesData getPoints() {
        return points;
    }
}
