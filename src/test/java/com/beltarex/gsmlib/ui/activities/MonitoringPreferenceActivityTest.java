/*
 * Tests the settings screen: its about entries start the expected intents, and switching the hex
 * setting changes how the main activity shows a cell id once it resumes. Preferences are clicked
 * through the fragment's list as a user would click them. The main activity, the service and a
 * simulated GSM radio run alongside in the second test.
 */
package com.beltarex.gsmlib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmlib.CellFeed;
import com.beltarex.gsmlib.app.MonitoringApplication;
import com.beltarex.gsmlib.service.MonitoringService;
import com.beltarex.gsmlib.util.SimSlots;
import com.beltarex.gsmsignalmonitoring.R;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MonitoringPreferenceActivityTest {

  /**
   * Calls SimSlots.reset() after every test, so what it held does not carry over to the next.
   */
  @After public void reset() {
    SimSlots.reset();
  }

  private static MonitoringPreferenceActivity open(Intent intent) {
    // Idles the main looper after setup so the preference fragment is attached and listed before
    // any click.
    MonitoringPreferenceActivity settings =
        Robolectric.buildActivity(MonitoringPreferenceActivity.class, intent).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    return settings;
  }

  private static void click(MonitoringPreferenceActivity settings, String key) {
    PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
        .findFragmentByTag("MonitoringPreferenceFragment");
    // Clicks the row whose adapter item is this very Preference object, so the click runs through
    // the list's handlers; a key not in the list fails the test.
    Preference preference = fragment.findPreference(key);
    ListView list = fragment.getView().findViewById(android.R.id.list);
    for (int i = 0; i < list.getAdapter().getCount(); i++)
      if (list.getAdapter().getItem(i) == preference) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    throw new AssertionError(key + " not listed");
  }

  @Test public void theLinksCarryTheirIntents() {
    MonitoringPreferenceActivity settings = open(new Intent());
    click(settings, "pref_about_rating");
    Intent store = shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, store.getAction());
    assertEquals("market://details?id=com.beltarex.gsmsignalmonitoring", store.getDataString());
    click(settings, "pref_about_site");
    assertEquals("http://appmaker.example/en/cell-signal-monitor-description",
        shadowOf(settings).getNextStartedActivity().getDataString());
    click(settings, "pref_about_contact");
    Intent mail = shadowOf(settings).getNextStartedActivity();
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:contact@appmaker.example?subject=GSM Signal Monitoring", mail.getDataString());
  }

  @Test public void aChangedSettingTakesEffectInSection0() {
    // A GSM cell with id 0x1abc, which shows as 6844 while the hex setting is off.
    CellFeed.gsm(0x1abc, 77, -73);
    Robolectric.buildService(MonitoringService.class).create();
    ActivityController<MonitoringBaseActivity> main = Robolectric.buildActivity(MonitoringBaseActivity.class).setup();
    TextView cid = main.get().findViewById(R.id.connection_info_for_sim1_container)
        .findViewById(R.id.cells_info_row_0).findViewById(R.id.connection_info_for_sim_table_row_cid);
    assertEquals("6844", cid.getText().toString());

    // drawer row 6 opens the settings; the hex setting is switched on there
    ((ListView) main.get().findViewById(R.id.left_drawer)).performItemClick(null, 6, 6);
    // Pausing and stopping the main activity matches it being covered by the settings screen it
    // just started.
    main.pause().stop();
    MonitoringPreferenceActivity settings = open(shadowOf(main.get()).getNextStartedActivity());
    click(settings, "pref_hex_format");
    assertTrue(MonitoringApplication.getSettings().isHexFormat());
    // Hits are key-value maps, searched here for the settings screen view and the change event
    // labelled pref_hex_format.
    List<Map<String, String>> hits = MonitoringApplication.getInstance().getTracker().getHits();
    assertTrue(hits.stream().anyMatch(h -> "screenview".equals(h.get("type"))
        && "MonitoringPreferenceActivity".equals(h.get("screen"))));
    assertTrue(hits.stream().anyMatch(h -> "PreferenceChanged".equals(h.get("action"))
        && "pref_hex_format".equals(h.get("label"))));

    main.restart().resume();
    shadowOf(Looper.getMainLooper()).idle();
    // The same TextView found earlier now shows the id in lowercase hex with no prefix, so the
    // resumed activity updated that very view.
    assertEquals("1abc", cid.getText().toString());
  }
}
