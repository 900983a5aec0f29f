package com.beltarex.gsmsignalmonitoring;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.stats.BaseStatsActivity;

/**
 * Activity that displays GSM statistics
 */
public class GSMStatsActivity extends BaseStatsActivity {

    /**
     * The name of this class for logging/debugging purpose
     */
    private final String className = getClass().getSimpleName();

    /**
     * Google Ad View
     */
    private AdView adView;

    /**
     * setupAds needs ad_container in the layout set up by super.onCreate; otherwise the lookup
     * returns null and addView throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        trackScreen();
    }

    private void trackScreen() {
        // send tracker data
        GSMApplication application = (GSMApplication) getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.setScreenName(className);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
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

    /**
     * The ad resumes after super.onResume and pauses before super.onPause, so it loads only while
     * the screen is in the foreground. The null checks cover setupAds not having completed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (adView != null) {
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
}
