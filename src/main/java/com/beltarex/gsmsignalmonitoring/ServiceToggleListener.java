/*
 * Listener for the service switch that maps its checked state onto starting or stopping
 * GSMBeltaRexService, using the same explicit intent for both.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Intent;
import android.widget.CompoundButton;

/**
 * Starts the monitoring service when the toggle is checked and stops it when unchecked, which also
 * clears the summary.
 */
class ServiceToggleListener implements CompoundButton.OnCheckedChangeListener {
    private final GSMBeltaRexActivity activity;

    ServiceToggleListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        Intent intent = new Intent(activity, GSMBeltaRexService.class);
        if (isChecked) {
            activity.startService(intent);
        } else {
            activity.stopService(intent);
            // The screen is updated only when the service stops; when it starts, this listener
            // changes nothing on the screen.
            activity.clearSummary();
            activity.showServiceOffMessage();
        }
    }
}
