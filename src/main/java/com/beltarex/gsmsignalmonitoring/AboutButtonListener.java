/*
 * Click handler that shows the app's about box as a modal alert, with the main activity as its
 * context and the title and text taken from string resources.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.AlertDialog;
import android.view.View;

/**
 * Shows the about box.
 */
class AboutButtonListener implements View.OnClickListener {
    private final GSMBeltaRexActivity activity;

    AboutButtonListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The OK button has no listener of its own, so pressing it only closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.about_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
