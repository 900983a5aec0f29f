/*
 * Runs a once-per-second loop on its own HandlerThread that reads recent signal strengths, builds
 * chart views and hands them to a listener on the main thread. start creates the thread and posts
 * the update task, which reposts itself on each run; stop removes the pending run and quits that
 * thread's looper. Each run reads the default slot, slot 0, or both SIM slots, keeps one set of
 * SignalSeries per chart between runs, and delivers chart views together with the raw readings;
 * without the phone-state permission it delivers only nulls. The listener is read on the main
 * thread at delivery time, so clearing it also drops results already posted.
 */
package com.beltarex.gsmlib.chart;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Class that periodically reads cell signal strengths
 * and prepares them for displaying in chart.
 */
public class RssiUpdater {
    static final String TAG = "l";

    /**
     * Results are posted through this handler so the listener is always called on the main thread.
     */
    final Handler mainHandler = new Handler( Looper.getMainLooper() );
    /**
     * One task instance holds the charts and series maps, so the series persist across runs and
     * across a stop followed by start.
     */
    final Runnable updateTask = new UpdateTask();

    // handler of the background update thread
    Handler updateHandler;

    // listeners
    RssiDataListener listener;


    /**
     * A second listener is ignored until clearListener has been called.
     */
    public void setListener(RssiDataListener listener) {
        // allow setting new listener only if none is set
        if (this.listener == null)
            this.listener = listener;
    }

    public void clearListener() {
        if (listener != null)
            listener = null;
    }

    /**
     * Each call starts a new thread and replaces updateHandler, which the task uses to repost
     * itself.
     */
    public void start() {
        HandlerThread thread = new HandlerThread("UpdateRssiDataThread");
        thread.start();
        updateHandler = new Handler(thread.getLooper());
        updateHandler.post(updateTask);
    }

    public void stop() {
        // The pending update is removed first so it cannot repost itself. The quit is posted
        // rather than called directly, so it runs only after an update already in progress on that
        // thread has finished. It quits that thread's looper, even when a start() has replaced
        // updateHandler before it runs.
        final Handler handler = updateHandler;
        handler.removeCallbacks(updateTask);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    handler.getLooper().quitSafely();
                }
                else {
                    handler.getLooper().quit();
                }
            }
        });
    }


    private class UpdateTask implements Runnable {
        // current signal samples in the loop
        private final Map<Integer, SignalSeries> primarySeriesMap = new ConcurrentHashMap<>();
        private final Map<Integer, SignalSeries> secondarySeriesMap = new ConcurrentHashMap<>();
        // charts
        private final XYMultipleSeriesRenderer primaryChart;
        private final XYMultipleSeriesRenderer secondaryChart;
        private final int textSize; // font size in chart


        UpdateTask() {
            int margin = (int) MonitoringApplication.getInstance().getResources().getDimension(R.dimen.dp8);
            int labelTextSize = (int) MonitoringApplication.getInstance().getResources().getDimension(R.dimen.text_size_very_small);
            int axisTextSize = (int) MonitoringApplication.getInstance().getResources().getDimension(R.dimen.text_size_very_small);
            textSize = (int) MonitoringApplication.getInstance().getResources().getDimension(R.dimen.text_size_the_smallest);

            primaryChart = ChartFactory.createChart(margin, labelTextSize, axisTextSize);
            secondaryChart = ChartFactory.createChart(margin, labelTextSize, axisTextSize);
        }


        @Override
        public void run() {
            // Reposting first schedules the next run about 1000 ms after this one starts, and
            // keeps the loop going through the early return below.
            updateHandler.postDelayed(updateTask, 1000);

            final long currentTime = System.currentTimeMillis();

            // Without the permission the listener receives nulls for both charts, and the loop
            // keeps running so data appears once the permission is granted.
            if (ContextCompat.checkSelfPermission( MonitoringApplication.getInstance(), Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {
                // post to display
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is checked when the post runs, since it may have been
                        // cleared after the post was queued.
                        if (listener != null) {
                            listener.onRssiDataUpdated( null, null, null, null );
                        }
                    }
                });
                return;
            }

            // With no SIM in either slot, slot -1 is read and shown on the primary chart only.
            if (!SimSlots.getInstance().isSimPresent( 0 )
                    && !SimSlots.getInstance().isSimPresent( 1 )) {
                // only default slot
                final SparseArray<String> rssi = readRssi( -1, currentTime );
                final GraphicalView chartData = buildChartData( rssi, primarySeriesMap,
                        primaryChart, currentTime );
                // post to display
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRssiDataUpdated( chartData, rssi, null, null );
                        }
                    }
                });
            }
            else if (!SimSlots.getInstance().isDualSim()) {
                // only slot 0
                final SparseArray<String> rssi = readRssi( 0, currentTime );
                // A present SIM on a device that is not dual-SIM is read as slot 0, and the
                // secondary arguments are null.
                final GraphicalView chartData = buildChartData( rssi, primarySeriesMap,
                        primaryChart, currentTime );
                // post to display
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRssiDataUpdated( chartData, rssi, null, null );
                        }
                    }
                });
            }
            else {
                // two SIM slots
                // primary
                final SparseArray<String> rssi = readRssi( 0, currentTime );
                // Both slots use the same currentTime, so the two charts share one time window,
                // while each keeps its own series map and renderer.
                final GraphicalView chartData = buildChartData( rssi, primarySeriesMap,
                        primaryChart, currentTime );
                // secondary
                final SparseArray<String> secondaryRssi = readRssi( 1, currentTime );
                final GraphicalView secondaryChartData = buildChartData( secondaryRssi, secondarySeriesMap,
                        secondaryChart, currentTime );
                // post to display
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRssiDataUpdated( chartData, rssi, secondaryChartData, secondaryRssi );
                        }
                    }
                });
            }
        }

        /**
         * Prepares data for chart from last strengths read from store.
         */
        private GraphicalView buildChartData(
                SparseArray<String> rssiMap, Map<Integer, SignalSeries> seriesMap, XYMultipleSeriesRenderer chart,
                final long currentTime) {

            // Start of the visible window: chart size 60 at currentTime 100000 gives 40000.
            final long minTimestamp = currentTime - MonitoringApplication.getSettings().getChartSize() * 1000;

            // remove old series
            for (Iterator<SignalSeries> iterator = seriesMap.values().iterator(); iterator.hasNext();) {
                SignalSeries series = iterator.next();
                int seriesId = series.getId();
                // Series whose id is absent from the latest readings are dropped, so they
                // disappear from the chart.
                if (rssiMap.indexOfKey( seriesId ) < 0) {
                    iterator.remove();
                }
            }
            // add series
            for (int i = 0; i < rssiMap.size(); i++) {
                int seriesId = rssiMap.keyAt( i );
                if (!seriesMap.containsKey( seriesId )) {
                    // A new series expects one point per 1000 ms, which is the step used when
                    // filling gaps.
                    SignalSeries series = new SignalSeries( seriesId, Integer.toString( seriesId ), 1000 );
                    seriesMap.put( seriesId, series );
                }
            }

            // prepare and fill series
            XYMultipleSeriesDataset allSeriesData = new XYMultipleSeriesDataset();
            // Dataset order follows the iteration of seriesMap, and fillChart builds renderers
            // from that same dataset, so each renderer matches its series.
            for (SignalSeries series : seriesMap.values()) {
                // fill data from store
                MonitoringApplication.getDataStore().strength.readStrengths( series );
                // fill gap since last data
                series.fillGaps( currentTime );
                // remove old data from chart window
                series.trimBefore( minTimestamp - 1000 );
                // The trim above cuts 1000 ms before the window start, keeping up to one interval
                // of points just left of the axis: with minTimestamp 40000, points before 39000
                // are removed.
                allSeriesData.addSeries( series.getPoints() );
            }

            // create chart
            ChartFactory.fillChart(
                    chart, allSeriesData, MonitoringApplication.getSettings().isDisplayChartValues(),
                    textSize, minTimestamp );

            // create data
            return org.achartengine.ChartFactory.getTimeChartView( MonitoringApplication.getInstance(),
                    allSeriesData, chart, "HH:mm:ss" );
        }

        /**
         * Reads signal strengths of the given slot from the data store.
         */
        private SparseArray<String> readRssi( int slot, final long currentTime ) {
            // The window matches buildChartData; the returned keys become series ids and the
            // strings, in hex when that setting is on, go to the listener.
            int displaySize = MonitoringApplication.getSettings().getChartSize();
            final boolean isHex = MonitoringApplication.getSettings().isHexFormat();
            final long minTimestamp = currentTime - displaySize * 1000;
            return MonitoringApplication.getDataStore().strength
                    .getCellSignals( minTimestamp, slot, isHex );
        }
    }
}
