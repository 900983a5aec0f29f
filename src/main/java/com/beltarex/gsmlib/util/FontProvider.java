/*
 * Creates the typeface from an asset file on the first call and caches it in a static field, so
 * every later call returns that same instance.
 */
package com.beltarex.gsmlib.util;

import android.graphics.Typeface;

import com.beltarex.gsmlib.app.MonitoringApplication;

/**
 * Provides the condensed typeface loaded from assets
 */
public final class FontProvider {
    private static Typeface typeface;

    public static Typeface getTypeface() {
        if (typeface == null)
            typeface = Typeface.createFromAsset(MonitoringApplication.getInstance().getAssets(), "RobotoCondensed-Regular.ttf");
        return typeface;
    }

}
