package com.beltarex.gsmsignalmonitoring;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beltarex.gsmlib.ui.activities.MonitoringPreferenceActivity;

public class GSMPreferencesActivity extends MonitoringPreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The name of this class for logging/debugging purpose
     */
    private final String className = getClass().getSimpleName();

    /**
     * pref_about_rating, pref_log_cat, pref_log_type and pref_about_site must exist in the
     * hierarchy of the settings fragment that super.onCreate adds. A missing key makes
     * findPreference return null, and the following call throws.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().executePendingTransactions();
        PreferenceFragment settings = (PreferenceFragment) getFragmentManager().findFragmentById(android.R.id.content);

        // Set rating uri
        Preference pref = settings.findPreference("pref_about_rating");
        Uri market = Uri.parse(RatingHelper.getRatingUri(getApplicationContext()));
        Intent intent = new Intent(Intent.ACTION_VIEW, market);
        pref.setIntent(intent);

        // Hide log type option
        PreferenceGroup logCat = (PreferenceGroup)
                settings.getPreferenceScreen().findPreference("pref_log_cat");
        ListPreference logType = (ListPreference) settings.findPreference("pref_log_type");
        // This only hides the option from the screen; any stored log type value stays in the
        // preferences.
        logCat.removePreference(logType);

        // Set website uri
        String site = getString(R.string.app_site);
        pref = settings.findPreference("pref_about_site");
        pref.setSummary(site);
        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        pref.setIntent(intent);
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

    /**
     * Changes are tracked only while this screen is resumed; onPause removes the listener again.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceManager().getSharedPreferences().
                registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {

        // Unregister the listener whenever a key changes
        getPreferenceManager().getSharedPreferences().
                unregisterOnSharedPreferenceChangeListener(this);

        super.onPause();
    }

    /**
     * Sends one event per change. The changed key is the action, and the label is the toString of
     * every stored preference.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        // track preference change
        GSMApplication application = (GSMApplication) getApplication();
        Tracker tracker = application.getTracker(TrackerName.APP_TRACKER);
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("PreferencesChanged")
                .setAction(key)
                .setLabel(preferences.getAll().toString())
                .build());
    }
}
