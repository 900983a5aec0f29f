/*
 * Dialog button handler for declining: it changes no setting, so the suggestion stays allowed, and
 * it only records a "No" event.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * "No" of the rating dialog: the dialog closes and may come again after a day.
 */
class RatingNoListener implements DialogInterface.OnClickListener {
    private final Activity activity;

    RatingNoListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RatingHelper.trackResult(activity, "No");
    }
}
