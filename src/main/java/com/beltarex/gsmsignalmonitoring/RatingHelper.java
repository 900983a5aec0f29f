/*
 * Static helpers shared by the rating dialog's button listeners: one builds the store page address
 * for this app, the other sends the user's answer as an analytics event.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.util.AdUnitIds;

/**
 * The store page that rating opens, and the tracking of the rating dialog's answers.
 */
class RatingHelper {

    static String getRatingUri(Context context) {
        // The app's package name identifies it on the store that AppKeys.STORE selects.
        return AdUnitIds.getStoreUrl(AppKeys.STORE, context.getPackageName());
    }

    static void trackResult(Activity activity, String result) {
        // The activity's application must be a GSMApplication, or this cast fails.
        GSMApplication application = (GSMApplication) activity.getApplication();
        application.getTracker(TrackerName.APP_TRACKER).send(new HitBuilders.EventBuilder()
                .setCategory("Clicks")
                .setAction("RateAppDialogResult")
                .setLabel(result)
                .build());
    }
}
