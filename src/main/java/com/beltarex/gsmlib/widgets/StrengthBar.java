/*
 * Shows text over a background built from the widget_strength_bar drawable, and lets callers set
 * the text, color tint and fill level of that background's fifth layer in one call.
 */
package com.beltarex.gsmlib.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * Text view drawn over a strength bar whose color and level can be set.
 */
public class StrengthBar extends TextView {

    public StrengthBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(R.drawable.widget_strength_bar);
    }

    public StrengthBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrengthBar(Context context) {
        this(context, null);
    }

    public synchronized void setStrength(String strengthText, int barColor, int barLevel) {
        setText(strengthText);
        // The background must be a LayerDrawable with at least five layers, or this line or the
        // next throws.
        Drawable progress = ((LayerDrawable) getBackground()).getDrawable(4);
        // Change bar color
        progress.setColorFilter(barColor, PorterDuff.Mode.MULTIPLY);
        // Change bar progress
        progress.setLevel(barLevel);
        // Called after the tint and level change so the view's drawable state is refreshed.
        drawableStateChanged();
    }
}
