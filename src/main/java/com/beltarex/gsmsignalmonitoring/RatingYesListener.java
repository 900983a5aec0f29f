/*
 * Dialog button handler for accepting: it turns further suggestions off, opens the store page in
 * whatever app handles ACTION_VIEW for that address, and records an "OK" event.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.beltarex.gsmlib.app.MonitoringApplication;

/**
 * "Yes" of the rating dialog: opens the app's store page; the dialog is not shown again.
 */
class RatingYesListener implements DialogInterface.OnClickListener {
    private final Activity activity;
    private final Context context;

    RatingYesListener(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The setting is written first, so the choice is kept even if no app can open the store
        // address and startActivity throws.
        MonitoringApplication.getSettings().setRatingSuggestionAllowed(false);
        // The activity starts the intent, while the stored context only supplies the package name
        // for the address.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RatingHelper.getRatingUri(context))));
        RatingHelper.trackResult(activity, "OK");
    }
}
