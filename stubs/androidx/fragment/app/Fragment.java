// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment), built on the framework's
// android.app.Fragment.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
