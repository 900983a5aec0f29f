/*
 * Click handler that switches the activity's sidebar between VISIBLE and GONE; a sidebar that is
 * INVISIBLE becomes VISIBLE on the first click.
 */
package com.beltarex.gsmsignalmonitoring;

import android.view.View;

/**
 * Shows the sidebar when it is hidden and hides it when it is shown.
 */
class SidebarClickListener implements View.OnClickListener {
    private final GSMBeltaRexActivity activity;

    SidebarClickListener(GSMBeltaRexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.sidebar.setVisibility(activity.sidebar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
