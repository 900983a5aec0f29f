// Stand-in for AndroidX Fragment (androidx.fragment.app.Fragment), built on the framework's
// android.app.Fragment: O1(Bundle) = setArguments.
package androidx.fragment.app;

import android.os.Bundle;

public class Fragment extends android.app.Fragment {

    public void O1(Bundle args) {
        setArguments(args);
    }
}
