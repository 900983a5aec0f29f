// Stand-in for AChartEngine's SimpleSeriesRenderer (org.achartengine.renderer.SimpleSeriesRenderer)
// under its shortened name org.a.c.c: the colour of one series or slice.
package org.a.c;

import android.graphics.Color;

public class c {
    private int color = Color.BLUE;

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
