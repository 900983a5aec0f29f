/*
 * Dialog button handler that turns the rating suggestion off in the shared settings and then
 * records a "Never" analytics event through RatingHelper.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import com.beltarex.gsmlib.app.MonitoringApplication;

/**
 * "Don't ask" of the rating dialog: the dialog is not shown again.
 */
class RatingDoNotAskListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    RatingDoNotAskListener(Activity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The setting is written before the tracking call, so the choice is stored even if sending
        // the event throws.
        MonitoringApplication.getSettings().setRatingSuggestionAllowed(false);
        RatingHelper.trackResult(activity, "Never");
    }
}
