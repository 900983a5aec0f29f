// Stand-in for the support library's ActionBar under its shortened name (android.support.v7.app.a_2),
// over the framework ActionBar: a(int) = setDisplayOptions, d(boolean) = setDisplayShowCustomEnabled,
// a(boolean) = setDisplayShowHomeEnabled, c(boolean) = setDisplayShowTitleEnabled, c() = hide,
// d() = getThemedContext, a(View, LayoutParams) = setCustomView, a() = getCustomView,
// b(boolean) = setDisplayHomeAsUpEnabled, e(boolean) = setHomeButtonEnabled, a(CharSequence) = setTitle.
package android.support.v7.app;

import android.app.ActionBar;
import android.content.Context;
import android.view.View;

public class a_2 {

    final ActionBar bar;

    a_2(ActionBar bar) {
        this.bar = bar;
    }

    public void a(int options) {
        bar.setDisplayOptions(options);
    }

    public void d(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void a(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void c(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void c() {
        bar.hide();
    }

    public Context d() {
        return bar.getThemedContext();
    }

    public void a(View view, ActionBar.LayoutParams layoutParams) {
        bar.setCustomView(view, layoutParams);
    }

    public View a() {
        return bar.getCustomView();
    }

    public void b(boolean homeAsUp) {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    public void e(boolean enabled) {
        bar.setHomeButtonEnabled(enabled);
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }
}
