// Stand-in for the support library's FragmentManager under its shortened name
// (android.support.v4.app.n): a(String) = findFragmentByTag, a() = beginTransaction.
package android.support.v4.app;

public class n extends FragmentManager {

    n(android.app.FragmentManager fm) {
        super(fm);
    }

    public i a(String tag) {
        return (i) fm.findFragmentByTag(tag);
    }

    public s a() {
        return new s(fm.beginTransaction());
    }
}
