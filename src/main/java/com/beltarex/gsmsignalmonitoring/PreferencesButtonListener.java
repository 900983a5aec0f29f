/*
 * Click handler that starts MonitoringPreferenceActivity, a screen from the com.beltarex.gsmlib
 * library, with the main activity as the launching context.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Intent;
import android.view.View;

import com.beltarex.gsmlib.ui.activities.MonitoringPreferenceActivity;

/**
 * Opens the preferences.
 */
class PreferencesButtonListener implements View.OnClickListener {
    private final GSMBeltaRexActivity activity;

    PreferencesButtonListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, MonitoringPreferenceActivity.class));
    }
}
