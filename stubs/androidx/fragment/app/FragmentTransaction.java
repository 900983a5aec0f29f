// Stand-in for AndroidX FragmentTransaction (androidx.fragment.app.FragmentTransaction) over the
// framework one: n(int, Fragment) and o(int, Fragment, String) = replace, f(String) = addToBackStack,
// g() = commit.
package androidx.fragment.app;

public class FragmentTransaction {

    private final android.app.FragmentTransaction ft;

    FragmentTransaction(android.app.FragmentTransaction ft) {
        this.ft = ft;
    }

    public FragmentTransaction n(int containerViewId, Fragment fragment) {
        ft.replace(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction o(int containerViewId, Fragment fragment, String tag) {
        ft.replace(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction f(String name) {
        ft.addToBackStack(name);
        return this;
    }

    public int g() {
        return ft.commit();
    }
}
