/*
 * Polls per-cell time statistics every two seconds on a private background thread and hands them,
 * sorted, to one listener on the main thread. start() creates the thread and posts the poller,
 * which reschedules itself on each run. stop() removes the pending poll and then quits the
 * thread's looper. Each run asks the data store for per-cell durations within a window taken from
 * settings, once for each SIM slot in use, and turns them into percentage entries. The listener is
 * read on the main thread when results arrive.
 */
package com.beltarex.gsmlib.chart;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.model.CellStatsEntry;
import com.beltarex.gsmlib.stats.CellStats;
import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.gsmlib.util.SimSlots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CellStatsUpdater {

    static final String TAG = "j";

    /**
     * Set at most once until removeListener() clears it; a second setListener() call while one is
     * held is ignored.
     */
    StatsListener listener;
    Handler updateHandler;
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * One instance is reused for every post so that removeCallbacks in stop() finds the pending
     * poll.
     */
    final Runnable pollRunnable = new StatsPoller();

    public void setListener(StatsListener listener) {
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void removeListener() {
        if (listener != null) {
            listener = null;
        }
    }

    public void start() {
        HandlerThread updateThread = new HandlerThread("UpdateStatsDataThread");
        updateThread.start();

        updateHandler = new Handler(updateThread.getLooper());
        updateHandler.post(pollRunnable);
    }

    /**
     * Requires an earlier start(), since updateHandler is null until then. The quit is posted
     * rather than run directly, so it executes on the update thread after messages already queued.
     * quitSafely on API 18+ lets already-due messages finish, while quit() on older APIs drops
     * everything pending.
     */
    public void stop() {
        updateHandler.removeCallbacks(pollRunnable);
        updateHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    updateHandler.getLooper().quitSafely();
                } else {
                    updateHandler.getLooper().quit();
                }
            }
        });
    }

    private class StatsPoller implements Runnable {

        @Override
        public void run() {

            // Scheduling the next poll first keeps the two-second rhythm going even when
            // permission is lacking, and leaves a pending poll for stop() to remove.
            updateHandler.postDelayed(pollRunnable, 2000);

            boolean hasReadPhoneStatePermission = ContextCompat.checkSelfPermission(MonitoringApplication.getInstance(),
                    android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;

            // Without READ_PHONE_STATE nothing is sent to the listener this round, but polling
            // continues.
            if (hasReadPhoneStatePermission) {
                // Slot -1 is requested when neither slot holds a SIM. Dual-SIM devices get two
                // separate updates, slot 0 and then slot 1.
                if (!SimSlots.getInstance().isSimPresent(0)
                        && !SimSlots.getInstance().isSimPresent(1)) {
                    // no SIM in either slot
                    collectStats(-1);
                } else if (!SimSlots.getInstance().isDualSim()) {
                    collectStats(0);
                } else {
                    collectStats(0);
                    collectStats(1);
                }
            }
        }

        private void collectStats(final int slot) {

            // The settings value is in minutes: 30 gives 30*60*1000 = 1,800,000 ms, so only stats
            // newer than 30 minutes ago are read.
            int minutesFromNow = MonitoringApplication.getSettings().getStatsSize();
            long minimumTimestamp = System.currentTimeMillis()
                    - minutesFromNow * 60 * 1000;

            SparseArray<CellStats> stats = MonitoringApplication.getDataStore().strength.getCellStats(minimumTimestamp,
                    slot);

            // The sum of durations over all cells in the window is the denominator for each cell's
            // share.
            int totalSeconds = 0;

            if (stats != null) {
                for (int i = 0; i < stats.size(); i++) {
                    totalSeconds += stats.valueAt(i).duration;
                }
            }

            // A null result yields an empty list, which is still delivered; 12 is only the initial
            // capacity.
            final List<CellStatsEntry> entries = new ArrayList<CellStatsEntry>(
                    stats != null ? stats.size() : 12);

            if (stats != null) {

                for (int i = 0; i < stats.size(); i++) {

                    int cid = stats.keyAt(i);
                    CellStats cellStats = stats.get(cid);
                    // The share of total time on this cell: 30 s of 120 s gives 25.0. A zero total
                    // gives 0 instead of dividing by zero.
                    double percentage = totalSeconds != 0 ? (cellStats.duration * 100d)
                            / totalSeconds : 0d;

                    CellStatsEntry entry = new CellStatsEntry(
                            cid,
                            SignalColors.cellColor(cid),
                            cellStats.networkRank,
                            percentage,
                            cellStats.min,
                            cellStats.max);

                    entries.add(entry);
                }
            }

            // The order comes from CellStatsEntry's natural ordering.
            Collections.sort(entries);

            // The listener is checked on the main thread, so one removed after posting but before
            // this runs gets nothing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (listener != null) {
                        listener.onStatsUpdated(slot, entries);
                    }
                }
            });
        }
    }
}
