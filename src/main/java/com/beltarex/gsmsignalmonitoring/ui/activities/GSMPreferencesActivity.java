package com.beltarex.gsmsignalmonitoring.ui.activities;

import com.beltarex.gsmlib.ui.activities.BasePreferencesActivity;

/**
 * All preference behavior is inherited unchanged from BasePreferencesActivity.
 */
public class GSMPreferencesActivity extends BasePreferencesActivity {
}
