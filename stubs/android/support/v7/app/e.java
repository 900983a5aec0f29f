// Stand-in for the support library's AppCompatActivity under its shortened name
// (android.support.v7.app.e): g() = getSupportActionBar, f() = getSupportFragmentManager.
package android.support.v7.app;

import android.support.v4.app.FragmentManager;

public class e extends AppCompatActivity {

    private a_2 actionBar;

    public a_2 g() {
        if (actionBar == null && getSupportActionBar() != null) {
            actionBar = new a_2(getSupportActionBar());
        }
        return actionBar;
    }

    public FragmentManager f() {
        return getSupportFragmentManager();
    }
}
