/*
 * Base activity that creates one smart banner ad in onCreate and destroys it in onDestroy;
 * subclasses place it with attachAdView. The ad unit id comes from AppKeys.AD_KEY and is used both
 * to initialize the ads SDK and for the banner. If building or loading the banner throws, the
 * exception goes to Crashlytics and adView stays null, and attachAdView and onDestroy both allow
 * for that.
 */
package com.beltarex.gsmlib.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.util.AdUnitIds;

@SuppressLint("Registered")
public class AdBannerActivity extends AppCompatActivity {
  private static final String TAG = "a";

  private AdView adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String adUnitId = AdUnitIds.getAdUnitId(AppKeys.AD_KEY);
    MobileAds.initialize(this, adUnitId);
    try {
      adView = new AdView(this);
      adView.setAdSize(AdSize.SMART_BANNER);
      adView.setAdUnitId(adUnitId);
      AdRequest.Builder adBuilder = new AdRequest.Builder();
      AdRequest adRequest = adBuilder.build();
      adView.loadAd(adRequest);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }

  /**
   * Call only after onCreate, which is where adView is set. Passing a second container would add a
   * view that already has a parent.
   */
  void attachAdView(ViewGroup container) {
    // adView is null when its construction failed in onCreate.
    if (container != null && adView != null) {
      container.addView(adView);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (adView != null) {
      adView.destroy();
    }
  }
}
