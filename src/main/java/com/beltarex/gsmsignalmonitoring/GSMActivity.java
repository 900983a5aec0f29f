/*
 * Main monitoring screen. It fills the base activity's start and stop hooks by starting or
 * stopping GSMService, and it sends a screen view to the app tracker each time it starts. onCreate
 * writes default preference values, may show a rating prompt no sooner than a day after the last
 * one, and then builds a banner ad. onResume, onPause and onDestroy forward to that ad view, and
 * each forward is skipped while the field is null.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;

public class GSMActivity extends MonitoringBaseActivity {

    /**
     * The name of this class for logging/debugging purpose
     */
    private final String className = getClass().getSimpleName();

    /**
     * Google Ad View
     */
    private AdView adView;

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs every time the activity comes back to the foreground, so a screen view is
        // sent each time and not only on creation; className is the runtime simple name.
        trackScreen();
    }

    private void trackScreen() {
        // send tracker data
        GSMApplication application = (GSMApplication) getApplication();
        // getTracker builds this tracker on the first request and returns the same cached instance
        // after that.
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(className);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void startMonitoringService() {
        // starting service
        Intent service = new Intent(getApplicationContext(), GSMService.class);
        startService(service);
    }

    @Override
    protected void stopMonitoringService() {
        // stopping service
        Intent service = new Intent(getApplicationContext(), GSMService.class);
        // Both hooks build the same explicit intent, so the stop targets the service that the
        // start launched.
        stopService(service);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return MenuHelper.onOptionsItemSelected(this, item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // force to create preferences
        PreferenceManager.setDefaultValues(getApplicationContext(), R.xml.preferences, false);

        // display rating dialog if needed
        showRatingDialog();

        // R.id.ad_container must already be in the content view by now; if findViewById returns
        // null, addView throws.
        setupAds();
    }

    private void setupAds() {
        // Create admob
        // Look up the container for the ad.
        LinearLayout layout = (LinearLayout)this.findViewById(R.id.ad_container);
        // Create an ad.
        adView = new AdView(this);
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

// Create an ad request.
        AdRequest.Builder adRequest = new AdRequest.Builder();

        // Add the AdView to the view hierarchy.
        layout.addView(adView);

// Start loading the ad in the background.
        adView.loadAd(adRequest.build());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // adView is set only inside setupAds; the check keeps the lifecycle forwards from failing
        // if that never ran.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause and destroyed before super.onDestroy, the
            // reverse of onResume, where it resumes after the activity does.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void showRatingDialog() {
        // showing rating dialog if enabled, not shown during the last day and
        // usage count is above 20
        Context context = getApplicationContext();
        if (MonitoringApplication.getSettings().isRatingSuggestionAllowed()) {
            long lastDate = MonitoringApplication.getSettings().getRatingSuggestionTime();
            long currentDate = System.currentTimeMillis();
            // 1000 * 60 * 60 * 24 is 86,400,000 ms, one day, and fits in an int. Example: last
            // shown at 0, now 90,000,000 and 21 launches passes; 20 launches fails, because the
            // test is strictly greater.
            if (currentDate - lastDate > 1000 * 60 * 60 * 24 && MonitoringApplication.getSettings().getLaunchCounter() > 20) {
                // track event
                GSMApplication application = (GSMApplication) getApplication();
                Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Events")
                        .setAction("Dialogs")
                        .setLabel("RatingSuggestDialogDisplayed")
                        .build());

                // The time is saved before the dialog appears, so whichever button is pressed, or
                // if the dialog is dismissed, the next prompt waits at least another day.
                MonitoringApplication.getSettings().setRatingSuggestionTime(currentDate);
                // creating dialog
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // The builder gets the activity, while the yes and do-not-ask listeners also get
                // the application context.
                builder.setMessage(R.string.dialog_rate_app)
                        .setPositiveButton(R.string.dialog_yes, new RatingYesListener(this, context))
                        .setNeutralButton(R.string.dialog_no, new RatingNoListener(this))
                        .setNegativeButton(R.string.dialog_do_not_ask, new RatingDoNotAskListener(this, context));

                //showing dialog
                builder.create().show();
            }
        }
    }
}
