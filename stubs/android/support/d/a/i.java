// Stand-in for the support library's VectorDrawableCompat under its shortened name
// (android.support.d.a.i): a(Resources, int, Theme) = create.
package android.support.d.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;

public class i extends VectorDrawableCompat {

    private i(Drawable drawable) {
        super(drawable);
    }

    public static i a(Resources res, int resId, Resources.Theme theme) {
        return new i(res.getDrawable(resId, theme));
    }
}
