package com.beltarex.gsmlib.ui.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.c_2;
import com.google.android.gms.ads.d_2;
import com.google.android.gms.ads.i;
import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.util.AdUnitIds;

/**
 * Creates one banner view per activity; subclasses place it with attachAdView.
 */
@SuppressLint("Registered")
public class AdBannerActivity extends AppCompatActivity {
  private static final String TAG = "a";

  private com.google.android.gms.ads.e adView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String adUnitId = AdUnitIds.getAdUnitId(AppKeys.AD_KEY);
    i.a(this, adUnitId);
    // Any failure while building or loading the banner is logged rather than thrown, so the screen
    // still opens. adView stays null if construction itself failed.
    try {
      adView = new com.google.android.gms.ads.e(this);
      adView.setAdSize(d_2.g);
      adView.setAdUnitId(adUnitId);
      c_2.a_2 adBuilder = new c_2.a_2();
      c_2 adRequest = adBuilder.a();
      adView.a(adRequest);
    } catch (Exception e) {
      Crashlytics.logException(e);
    }
  }

  void attachAdView(ViewGroup container) {
    // adView is null when its construction failed in onCreate.
    if (container != null && adView != null) {
      container.addView(adView);
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // This guards the case where construction failed in onCreate.
    if (adView != null) {
      adView.c();
    }
  }
}
