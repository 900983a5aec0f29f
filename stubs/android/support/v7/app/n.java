// Stand-in for the support library's AppCompatDialogFragment under its shortened name
// (android.support.v7.app.n): a(int, int) = setStyle, b(boolean) = setCancelable, b() = dismiss,
// a(n, String) = show.
package android.support.v7.app;

import android.support.v4.app.DialogFragment;

public class n extends DialogFragment {

    public void a(int style, int theme) {
        mStyle = style;
        mTheme = theme;
    }

    public void b(boolean cancelable) {
        mCancelable = cancelable;
    }

    public void b() {
        dismiss();
    }

    public void a(android.support.v4.app.n manager, String tag) {
        show(manager, tag);
    }
}
