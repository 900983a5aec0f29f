// Stand-in for the support library's VectorDrawableCompat
// (android.support.graphics.drawable.VectorDrawableCompat): as the library does on newer Android, it
// wraps the drawable that the framework loads for the resource.
package android.support.graphics.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

public class VectorDrawableCompat extends DrawableWrapper {

    private VectorDrawableCompat(Drawable drawable) {
        super(drawable);
    }

    public static VectorDrawableCompat create(Resources res, int resId, Resources.Theme theme) {
        return new VectorDrawableCompat(res.getDrawable(resId, theme));
    }
}
