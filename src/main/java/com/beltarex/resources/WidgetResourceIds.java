/*
 * Constant copies of two app drawable IDs, so code outside the app's R class can refer to them.
 */
package com.beltarex.resources;

import com.beltarex.gsmsignalmonitoring.R;

/**
 * The drawables that the views in com.beltarex.widgets draw their backgrounds with.
 */
public final class WidgetResourceIds {
    public static final int widget_cell_color_circle = R.drawable.widget_cell_color_circle;

    public static final int widget_strength_bar = R.drawable.widget_strength_bar;
}
