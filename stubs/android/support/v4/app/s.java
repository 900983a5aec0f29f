// Stand-in for the support library's FragmentTransaction under its shortened name
// (android.support.v4.app.s): a(int, int) = setCustomAnimations, a(int, i, String) = replace,
// b() = commit. Wraps a framework android.app.FragmentTransaction.
package android.support.v4.app;

public class s {

    private final android.app.FragmentTransaction ft;

    s(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public s a(int enter, int exit) {
        ft.setCustomAnimations(enter, exit);
        return this;
    }

    public s a(int containerViewId, i fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        return this;
    }

    public int b() {
        return ft.commit();
    }
}
