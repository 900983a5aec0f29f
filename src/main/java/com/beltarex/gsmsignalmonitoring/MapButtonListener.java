/*
 * Click handler that starts BTSMapActivity from the main activity with an explicit intent that
 * carries no extras.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Intent;
import android.view.View;

/**
 * Opens the map of cells.
 */
class MapButtonListener implements View.OnClickListener {
    private final GSMBeltaRexActivity activity;

    MapButtonListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, BTSMapActivity.class));
    }
}
