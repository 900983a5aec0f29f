/*
 * Polls the data store every 2 s on its own HandlerThread for each SIM slot's records from the
 * last log-size hours, and posts each list to the main thread for the Listener. start creates the
 * thread and posts the first poll, pollNow restarts the 2 s cycle at once, and stop cancels the
 * pending poll and then quits the thread's looper. workerHandler is only assigned by start, so
 * pollNow and stop need start to have run first.
 */
package com.beltarex.gsmlib.export;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.util.SimSlots;

import java.util.List;

/**
 * Background job that periodically loads the recent signal records of each SIM slot and delivers them
 * to the UI thread through the given Listener callback.
 */
public class StatsUpdater {

    public interface Listener {
        void onRecords(int slot, List<SignalRecord> records);
    }

    /**
     * Delivery target, so listener callbacks always run on the main thread.
     */
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final String TAG = "d";
    Handler workerHandler;

    final Runnable pollRunnable = new PollRunnable();

    private Listener listener;

    private class PollRunnable implements Runnable {

        @Override
        public void run() {
            // Rescheduled before anything else, so polling continues even when this round returns
            // early for a missing permission.
            workerHandler.postDelayed(pollRunnable, 2000L);

            int readPhoneStateAccess = ContextCompat.checkSelfPermission(
                    MonitoringApplication.getInstance(), Manifest.permission.READ_PHONE_STATE);

            if (readPhoneStateAccess != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (!SimSlots.getInstance().isSimPresent(0) && !SimSlots.getInstance().isSimPresent(1)) {
                // Slot -1 is published when neither slot 0 nor slot 1 holds a SIM.
                publishRecords(-1);

            } else {

                if (!SimSlots.getInstance().isDualSim()) {

                    publishRecords(0);

                } else {

                    // A dual SIM device gets two callbacks per round, slot 0 first and then slot
                    // 1.
                    publishRecords(0);
                    publishRecords(1);
                }

            }
        }

        private void publishRecords(final int slot) {
            long currTime = System.currentTimeMillis();
            int exportHours = MonitoringApplication.getSettings().getLogSize();

            boolean allLac = MonitoringApplication.getSettings().isLocationSearchEnabled();
            // Unlike CsvExportTask, the window ends at the current time. A log size of 3 hours
            // gives a cutoff of currTime - 10,800,000 ms.
            final List<SignalRecord> records = MonitoringApplication.getDataStore().strength.getMeasurements(
                    currTime - 1000L * 60 * 60 * exportHours, allLac, slot);

            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read when this post runs, so records loaded before
                    // clearListener is called are dropped.
                    if (listener != null) {
                        listener.onRecords(slot, records);
                    }
                }
            });
        }
    }

    public StatsUpdater() {

    }


    public void setListener(Listener listener) {
        // Only the first listener is kept, and a second one is ignored until clearListener has
        // been called.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void clearListener() {
        if (this.listener != null) {
            this.listener = null;
        }
    }

    public void start() {
        HandlerThread thread = new HandlerThread("UpdateStatsDataThread");
        thread.start();

        workerHandler = new Handler(thread.getLooper());

        workerHandler.post(pollRunnable);
    }

    /**
     * Polls at once, and every 2 s from then on. Call between start and stop.
     */
    public void pollNow() {
        workerHandler.removeCallbacks(pollRunnable);
        workerHandler.post(pollRunnable);
    }

    public void stop() {
        // The pending poll is removed, then the looper is quit from its own thread. quitSafely, on
        // API 18 and up, first lets messages that are already due run, while quit drops all
        // pending ones.
        workerHandler.removeCallbacks(pollRunnable);

        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    workerHandler.getLooper().quitSafely();
                } else {
                    workerHandler.getLooper().quit();
                }
            }
        });
    }
}
