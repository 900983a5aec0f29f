// Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine.renderer.SimpleSeriesRenderer):
// the colour of one series or slice.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
