// Stand-in for AndroidX FragmentManager (androidx.fragment.app.FragmentManager) over the framework
// FragmentManager.
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public boolean popBackStackImmediate() {
        return fm.popBackStackImmediate();
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public void addOnBackStackChangedListener(android.app.FragmentManager.OnBackStackChangedListener listener) {
        fm.addOnBackStackChangedListener(listener);
    }

    public int getBackStackEntryCount() {
        return fm.getBackStackEntryCount();
    }
}
