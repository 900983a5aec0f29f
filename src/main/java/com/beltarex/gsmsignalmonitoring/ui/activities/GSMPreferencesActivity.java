package com.beltarex.gsmsignalmonitoring.ui.activities;

import com.beltarex.gsmlib.ui.activities.MonitoringPreferenceActivity;

/**
 * All preference behavior is inherited unchanged from MonitoringPreferenceActivity.
 */
public class GSMPreferencesActivity extends MonitoringPreferenceActivity {
}
