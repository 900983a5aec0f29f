/*
 * Static handler for the main screen's options items. Only the Home item is handled, and it
 * toggles the drawer on the start edge. Any other item returns false, so the caller's default
 * handling still runs.
 */
package com.beltarex.gsmsignalmonitoring;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;

/**
 * Options menu of the main screen. R.menu.main holds no items, as the sections are in the drawer:
 * the Home button opens and closes it.
 */
class MenuHelper {

    static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() != android.R.id.home) {
            return false;
        }
        DrawerLayout drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // The drawer's current state decides the action, so repeated taps alternate between open
        // and closed.
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }
}
