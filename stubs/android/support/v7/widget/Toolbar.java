// Stand-in for the support library's Toolbar (android.support.v7.widget.Toolbar) over the framework
// Toolbar: b(int, int) = setContentInsetsAbsolute; Toolbar.b = Toolbar.LayoutParams.
package android.support.v7.widget;

import android.content.Context;

public class Toolbar extends android.widget.Toolbar {

    public Toolbar(Context context) {
        super(context);
    }

    public void b(int contentInsetLeft, int contentInsetRight) {
        setContentInsetsAbsolute(contentInsetLeft, contentInsetRight);
    }

    public static class b extends android.widget.Toolbar.LayoutParams {

        public b(int width, int height) {
            super(width, height);
        }
    }
}
