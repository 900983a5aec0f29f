/*
 * Main screen that inherits its monitoring behaviour from MonitoringBaseActivity, adds a smart
 * banner ad, and implements the base class's start and stop hooks by starting or stopping
 * GSMService. The ad view is paused, resumed and destroyed alongside the activity's lifecycle.
 */
package com.beltarex.gsmsignalmonitoring.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.ui.activities.MonitoringBaseActivity;
import com.beltarex.gsmlib.util.AdUnitIds;
import com.beltarex.gsmsignalmonitoring.R;
import com.beltarex.gsmsignalmonitoring.service.GSMService;

public class GSMActivity extends MonitoringBaseActivity {

	private AdView adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadAdBanner();
	}

	/**
	 * Creates the ad banner and loads an ad into it
	 */
	private void loadAdBanner() {

		// The current content view must contain ad_container, or addView below throws a
		// NullPointerException.
		final LinearLayout bannerLayout = (LinearLayout) findViewById(R.id.ad_container);

		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(AdUnitIds.getAdUnitId(AppKeys.AD_KEY));

		final AdRequest.Builder adRequest = new AdRequest.Builder();

		assert bannerLayout != null;
		bannerLayout.addView(adView);
		// The view is attached to the container before the request is loaded into it.
		adView.loadAd(adRequest.build());
	}

	@Override
	protected void startMonitoringService() {
		// The application context keeps the intent independent of this activity; an intent for the
		// same component lets stopService reach the running service.
		startService(new Intent(this.getApplicationContext(), GSMService.class));
	}

	@Override
	protected void stopMonitoringService() {
		stopService(new Intent(this.getApplicationContext(), GSMService.class));

	}

	@Override
	protected void onResume() {
		super.onResume();

		// resume ad
		if (adView != null)
			adView.resume();
	}

	@Override
	protected void onPause() {

		// pause ad
		if (adView != null)
			adView.pause();

		// The ad is paused before the base class's pause handling runs.
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		if (adView != null)
			adView.destroy();

		// The ad view is released before the base teardown.
		super.onDestroy();
	}
}
