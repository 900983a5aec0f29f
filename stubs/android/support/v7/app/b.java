// Stand-in for the support library's ActionBarDrawerToggle under its shortened name
// (android.support.v7.app.b): it listens to a DrawerLayout (a(View) = onDrawerOpened,
// b(View) = onDrawerClosed), a() = syncState, a(Configuration) = onConfigurationChanged,
// a(MenuItem) = onOptionsItemSelected: the home button opens or closes the start drawer.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class b implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;

    public b(Activity activity, DrawerLayout drawerLayout, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /** Describes the home button by what a tap will do. */
    public void a() {
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeActionContentDescription(drawerLayout.isDrawerOpen(Gravity.START)
                    ? closeDrawerContentDescRes : openDrawerContentDescRes);
        }
    }

    public void a(Configuration newConfig) {
        a();
    }

    public boolean a(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            drawerLayout.openDrawer(Gravity.START);
        }
        return true;
    }

    @Override
    public void a(View drawerView) {
        a();
    }

    @Override
    public void b(View drawerView) {
        a();
    }
}
