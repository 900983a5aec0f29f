/*
 * Shows a TextView over a layered background from the widget resources. setStrength sets the label
 * text and then tints and sizes the fill layer at index 4. The colour is applied by
 * multiplication, and setLevel chooses how much of the fill is drawn, within the Drawable range of
 * 0 to 10000. The constructors chain down to the three-argument one that installs the background.
 */
package com.beltarex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.beltarex.resources.WidgetResourceIds;

public class StrengthBar extends TextView {
    public StrengthBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(WidgetResourceIds.widget_strength_bar);
    }

    public StrengthBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StrengthBar(Context context) {
        this(context, null);
    }


    /**
     * Shares its lock with setStrength, so a draw does not interleave with a text and fill update
     * on the same bar.
     */
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public synchronized void setStrength(String text, int color, int level) {
        this.setText(text);
        final Drawable stateDrawable = getBackground();
        final Drawable fillLevel = ((LayerDrawable)stateDrawable).getDrawable(4);
        fillLevel.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // How a given level appears depends on the type of drawable that fills layer 4 in the
        // resource.
        fillLevel.setLevel(level);

        // update the icon if it is appropriate
        drawableStateChanged();
    }

}
