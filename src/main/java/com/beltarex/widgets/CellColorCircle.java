/*
 * Shows a circle in an ImageView whose background is a layered drawable from the widget resources.
 * setColor tints the layer at index 2 by multiplying it with the given color and then refreshes
 * the drawable state. Each constructor chains to the three-argument one, which installs that
 * background. setColor requires the background to still be a LayerDrawable with at least three
 * layers.
 */
package com.beltarex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.beltarex.resources.WidgetResourceIds;

public class CellColorCircle extends ImageView {

    public CellColorCircle(Context context) {
        this(context, null);
    }

    public CellColorCircle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public CellColorCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setBackgroundResource(WidgetResourceIds.widget_cell_color_circle);
    }

    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public synchronized void setColor(int color) {
        final Drawable stateDrawable = getBackground();
        // The cast fails if the background has been replaced with something other than a
        // LayerDrawable.
        final Drawable cellBg = ((LayerDrawable)stateDrawable).getDrawable(2);
        cellBg.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        // update the icon if it is appropriate
        drawableStateChanged();
    }
}
