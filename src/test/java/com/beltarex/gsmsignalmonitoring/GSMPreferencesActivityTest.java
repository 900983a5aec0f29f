/*
 * Opens the settings screen and checks its preference fragment: the log type entry is absent, the
 * site and rating entries carry their links, and changing a preference records a tracker hit named
 * after its key.
 */
package com.beltarex.gsmsignalmonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;
import android.preference.PreferenceFragment;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = GSMApplication.class)
public class GSMPreferencesActivityTest {

    @Test
    public void settingsHideTheLogTypeLinkTheSiteAndTrackChanges() {
        GSMPreferencesActivity activity = Robolectric.buildActivity(GSMPreferencesActivity.class).setup().get();
        // The fragment is looked up by the container it was added to, so it must sit at
        // android.R.id.content.
        PreferenceFragment settings = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        assertNull(settings.findPreference("pref_log_type"));
        Preference site = settings.findPreference("pref_about_site");
        assertEquals(activity.getString(R.string.app_site), site.getSummary());
        assertEquals(activity.getString(R.string.app_site), site.getIntent().getDataString());
        // The rating link is built from the running package name, not from a fixed id.
        assertEquals("market://details?id=" + activity.getPackageName(),
                settings.findPreference("pref_about_rating").getIntent().getDataString());

        // Uses commit rather than apply, so the write has finished before the tracker's hits are
        // read.
        settings.getPreferenceManager().getSharedPreferences().edit().putBoolean("pref_hex_format", true).commit();
        // Keeps the last hit whose action is the changed key. get() fails the test if no such hit
        // was recorded.
        Map<String, String> hit = ((GSMApplication) activity.getApplication()).getTracker(TrackerName.APP_TRACKER)
                .getHits().stream().filter(h -> "pref_hex_format".equals(h.get("action"))).reduce((a, b) -> b).get();
        assertEquals("PreferencesChanged", hit.get("category"));
        assertTrue(hit.get("label").contains("pref_hex_format=true"));
    }
}
