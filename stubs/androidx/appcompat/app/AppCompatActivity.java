// Stand-in for AndroidX AppCompatActivity (androidx.appcompat.app.AppCompatActivity) over the
// framework Activity: A() = getSupportFragmentManager, J() = getSupportActionBar (the window's own
// action bar), P() = onSupportNavigateUp, which the home-as-up button calls.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    private FragmentManager fragments;
    private ActionBar actionBar;

    public FragmentManager A() {
        if (fragments == null) {
            fragments = new FragmentManager(getFragmentManager());
        }
        return fragments;
    }

    public ActionBar J() {
        if (actionBar == null && getActionBar() != null) {
            actionBar = new ActionBar(getActionBar());
        }
        return actionBar;
    }

    public boolean P() {
        return super.onNavigateUp();
    }

    @Override
    public boolean onNavigateUp() {
        return P();
    }
}
