/*
 * Click handler that starts DBManagerActivity from the main activity with an explicit intent that
 * carries no extras.
 */
package com.beltarex.gsmsignalmonitoring;

import android.content.Intent;
import android.view.View;

/**
 * Opens the DB manager.
 */
class DbManagerButtonListener implements View.OnClickListener {
    private final GSMBeltaRexActivity activity;

    DbManagerButtonListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, DBManagerActivity.class));
    }
}
