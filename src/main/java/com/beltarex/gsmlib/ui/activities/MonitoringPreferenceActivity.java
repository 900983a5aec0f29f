/*
 * Preference screen that hosts a MonitoringFragment in the content area and hands it three links:
 * a store link, a language-specific description link and a contact mailto. It registers itself as
 * a shared preference listener in onCreate and unregisters in onDestroy, so each changed key is
 * sent as an analytics event. It also sends a screen view on every onStart and keeps the screen on
 * when the app settings ask for it.
 */
package com.beltarex.gsmlib.ui.activities;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.beltarex.gsmlib.AppKeys;
import com.beltarex.gsmlib.LogTags;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.ui.connection.MonitoringFragment;
import com.beltarex.gsmlib.util.AdUnitIds;
import com.beltarex.gsmlib.util.Analytics;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.Locale;

public class MonitoringPreferenceActivity extends PreferenceActivity implements
    SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so that the window is created with the Holo theme.
    setTheme(android.R.style.Theme_Holo);
    super.onCreate(savedInstanceState);
    // Only a fresh start, with no saved state, installs the fragment. After recreation the
    // fragment manager restores the existing one, and the links built in initFragment go unused.
    initFragment(savedInstanceState == null);

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.registerOnSharedPreferenceChangeListener(this);
    keepScreenOn();
  }

  @Override
  protected void onDestroy() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    prefs.unregisterOnSharedPreferenceChangeListener(this);
    super.onDestroy();
  }

  private void initFragment(boolean addNew) {
    String packageName = getPackageName();
    String storeUrl = AdUnitIds.getStoreUrl(AppKeys.AD_KEY, packageName);
    Locale locale = getCurrentLocale();
    String languagePrefix;
    // Only Russian has its own description page. Any other language, including an empty one, falls
    // back to the English page.
    if (locale.getLanguage().equals("ru")) {
      languagePrefix = "ru";
    } else {
      languagePrefix = "en";
    }
    String descriptionUrl = "http://appmaker.example/" + languagePrefix +
        "/cell-signal-monitor-description";
    // The app's name string becomes the subject line of the contact mail.
    String contactMailto = "mailto:contact@appmaker.example?subject=" +
        getString(R.string.app_name);
    if (addNew) {
      replaceFragment(storeUrl, descriptionUrl, contactMailto);
    }
  }

  private void keepScreenOn() {
    // Read once in onCreate. A later change to this setting only reaches analytics and takes
    // effect the next time the activity is created.
    if (MonitoringApplication.getSettings().isKeepScreenOn()) {
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  protected void replaceFragment(String suggestOnPlay, String settingsDescription,
      String contactDeveloper) {
    // The fixed tag lets an existing fragment be found and reused. In that case the passed links
    // are ignored, and only a missing fragment is built from them.
    String tag = "MonitoringPreferenceFragment";
    Fragment fragment;
    if ((fragment = getFragmentManager().findFragmentByTag(tag)) == null) {
      fragment = MonitoringFragment.newInstance(suggestOnPlay, settingsDescription,
          contactDeveloper);
    }
    getFragmentManager().beginTransaction()
        .replace(android.R.id.content, fragment, tag).commit();
  }

  @Override
  protected void onStart() {
    super.onStart();
    Analytics.sendScreen(LogTags.forClass(MonitoringPreferenceActivity.class));
  }

  private Locale getCurrentLocale() {
    Locale locale;
    // From API 24 the configuration holds a locale list whose first entry is the primary locale.
    // Older versions expose a single locale field.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      locale = getResources().getConfiguration().getLocales().get(0);
    } else {
      locale = getResources().getConfiguration().locale;
    }
    return locale;
  }

  /**
   * Called when a shared preference is changed, added, or removed.
   *
   * @param sharedPreferences The {@link SharedPreferences} that received the change.
   * @param key The key of the preference that was changed, added, or removed.
   */
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // A null key names no preference, so no event is sent for it.
    if (key != null) {
      Analytics.sendEvent("Events", "PreferenceChanged", key);
    }
  }
}
