/*
 * Click handler that forwards a save tap by calling performClick on the action bar's custom save
 * view, so both controls run one action; that custom view must be present.
 */
package com.beltarex.gsmsignalmonitoring;

import android.view.View;

/**
 * Save button of the log screen: runs the log section's own save action, which exports the log
 * as CSV.
 */
class LogSaveClickListener implements View.OnClickListener {
    private final GSMLogActivity activity;

    LogSaveClickListener(GSMLogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_save).performClick();
    }
}
