/*
 * Preference listener that reacts the same way to every key: it asks the application to deliver
 * service state, signal and neighbouring cells again, then redraws the activity's chart, log and
 * statistics.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.SharedPreferences;

/**
 * Redraws what the main screen shows when a preference changes, so that formats and sizes apply at
 * once. Each update does nothing unless its own tab is showing.
 */
class PreferenceChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    private final GSMBeltaRexActivity activity;

    PreferenceChangeListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // The key is never read, so any preference change triggers all six refresh calls.
        activity.app.requestServiceState();
        activity.app.requestSignalInfo();
        activity.app.requestNeighboringCells();
        activity.updateChart();
        activity.refreshLog();
        activity.refreshStats();
    }
}
