/*
 * Redraws the uplink and downlink bar charts once a second on a background thread and hands the
 * finished views to one observer on the main thread. The constructor reads the window length, the
 * show-values flag and the text dimensions once. It then builds a single update runnable that owns
 * both series, their bounds and their renderers, so that state is touched only from the update
 * thread. Each tick reads new samples into the bounds, trims old points, restyles the axes through
 * ChartStyles and creates fresh GraphicalView objects.
 */
package com.beltarex.gsmlib.chart;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.EventLogger;
import com.beltarex.gsmsignalmonitoring.R;

import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartUpdater {

    private static final String TAG = "g";

    private Handler updateHandler;
    private final Handler mainHandler;
    private ChartObserver observer;

    public ChartUpdater(final Context context) {

        EventLogger.logEvent(TAG, "Constructor called");

        mainHandler = new Handler(Looper.getMainLooper());

        // Settings are read only here, so a changed window size or value flag takes effect only
        // for a new ChartUpdater.
        final int windowSeconds = MonitoringApplication.getSettings().getChartSize();
        final boolean chartFilled = MonitoringApplication.getSettings().isDisplayChartValues();

        final Resources resources = context.getResources();
        // dp8 becomes createChart's scale, so every chart margin is a multiple of it.
        final int marginDimen = (int) resources.getDimension(R.dimen.dp8);
        final int labelSizeDimen = (int) resources.getDimension(R.dimen.text_size_very_small);
        final int axisTextSizeDimen = (int) resources.getDimension(R.dimen.text_size_very_small);
        final int textSizeDimen = (int) resources.getDimension(R.dimen.text_size_the_smallest);

        // Assigned to the final field declared below. run() refers to that field to reschedule
        // itself, which works because run() executes only after the constructor has finished.
        updateRunnable = new Runnable() {

            private final XYMultipleSeriesDataset uplinkData = new XYMultipleSeriesDataset();
            private final SeriesBounds uplinkBounds = new SeriesBounds(0);
            private final XYMultipleSeriesDataset downlinkData = new XYMultipleSeriesDataset();
            private final SeriesBounds downlinkBounds = new SeriesBounds(1);

            private final XYMultipleSeriesRenderer uplinkChart = ChartStyles.createChart(marginDimen, labelSizeDimen, axisTextSizeDimen);
            private final XYMultipleSeriesRenderer downlinkChart = ChartStyles.createChart(marginDimen, labelSizeDimen, axisTextSizeDimen);

            {
                uplinkData.addSeries(uplinkBounds.getSeries());
                downlinkData.addSeries(downlinkBounds.getSeries());
                uplinkChart.addSeriesRenderer(ChartStyles.createSeries(0));
                downlinkChart.addSeriesRenderer(ChartStyles.createSeries(1));
            }

            @Override
            public void run() {
                // Rescheduling first keeps a one-second tick and leaves a pending callback for
                // stop() to remove.
                updateHandler.postDelayed(updateRunnable, 1000);
                // With a 60-second window and now at 1,000,000 ms, minX is 940,000 and points
                // before 939,000 are dropped, keeping one extra second to the left of the axis
                // start.
                long minX = System.currentTimeMillis() - windowSeconds * 1000;
                MonitoringApplication.getDataStore().speed.readSamples(uplinkBounds, downlinkBounds);
                uplinkBounds.trimBefore(minX - 1000);
                downlinkBounds.trimBefore(minX - 1000);
                ChartStyles.populateChart(uplinkChart, uplinkBounds, chartFilled, textSizeDimen, minX);
                ChartStyles.populateChart(downlinkChart, downlinkBounds, chartFilled, textSizeDimen, minX);
                // New view objects are created on every tick, so the observer receives fresh
                // instances each second.
                final GraphicalView uplinkView = org.achartengine.ChartFactory.getBarChartView(context, uplinkData, uplinkChart, BarChart.Type.DEFAULT);
                final GraphicalView downlinkView = org.achartengine.ChartFactory.getBarChartView(context, downlinkData, downlinkChart, BarChart.Type.DEFAULT);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (observer != null) {
                            observer.onChartsUpdated(uplinkView, downlinkView);
                        }
                    }
                });
            }
        };
    }

    private final Runnable updateRunnable;

    /**
     * Ignored while an observer is set; call removeObserver() first to switch to another one.
     */
    public void setObserver(ChartObserver observer) {
        if (this.observer == null) {
            this.observer = observer;
        }
    }

    public void removeObserver() {
        if (observer != null) {
            observer = null;
            EventLogger.logEvent(TAG, "Removed observer");
        }
    }

    /**
     * Must run before stop(), which uses updateHandler.
     */
    public void start() {

        EventLogger.logEvent(TAG, "Starting thread");

        HandlerThread updateThread = new HandlerThread("UpdateSpeedDataThread");
        updateThread.start();

        updateHandler = new Handler(updateThread.getLooper());
        updateHandler.post(updateRunnable);
    }

    public void stop() {

        EventLogger.logEvent(TAG, "Stopping thread");

        // Removes the pending tick. The quit is then posted so the looper ends after it, and
        // quitSafely on API 18+ lets due messages finish. It quits this thread's looper, even
        // when a start() has replaced updateHandler before it runs.
        final Handler handler = updateHandler;
        handler.removeCallbacks(updateRunnable);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handler.getLooper().quitSafely();
                } else {
                    handler.getLooper().quit();
                }
            }
        });
    }
}
