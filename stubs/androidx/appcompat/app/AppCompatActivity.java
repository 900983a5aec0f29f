// Stand-in for AndroidX AppCompatActivity (androidx.appcompat.app.AppCompatActivity) over the
// framework Activity: its support action bar is the window's own action bar, and the home-as-up
// button calls onSupportNavigateUp.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    private FragmentManager fragments;
    private ActionBar actionBar;

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) {
            fragments = new FragmentManager(getFragmentManager());
        }
        return fragments;
    }

    public ActionBar getSupportActionBar() {
        if (actionBar == null && getActionBar() != null) {
            actionBar = new ActionBar(getActionBar());
        }
        return actionBar;
    }

    public boolean onSupportNavigateUp() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return onSupportNavigateUp();
    }
}
