// Stand-in for AndroidX FragmentManager (androidx.fragment.app.FragmentManager) over the framework
// FragmentManager: V0() = popBackStackImmediate, m() = beginTransaction,
// i(listener) = addOnBackStackChangedListener, m0() = getBackStackEntryCount.
package androidx.fragment.app;

public class FragmentManager {

    private final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }

    public boolean V0() {
        return fm.popBackStackImmediate();
    }

    public FragmentTransaction m() {
        return new FragmentTransaction(fm.beginTransaction());
    }

    public void i(android.app.FragmentManager.OnBackStackChangedListener listener) {
        fm.addOnBackStackChangedListener(listener);
    }

    public int m0() {
        return fm.getBackStackEntryCount();
    }
}
