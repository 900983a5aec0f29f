// Stand-in for AChartEngine's ChartFactory (org.achartengine.ChartFactory) under its shortened name
// org.a.a: makes the chart view.
package org.a;

import android.content.Context;

public class a_2 {

    public static b_2 getTimeChartView(Context context, org.a.b.d dataset, org.a.c.d renderer, String format) {
        return new b_2(context, dataset, renderer, false, format);
    }

    public static b_2 getBarChartView(Context context, org.a.b.d dataset, org.a.c.d renderer, org.a.a.b.a_2 type) {
        return new b_2(context, dataset, renderer, true, null);
    }

    public static b_2 getPieChartView(Context context, org.a.b.a series, org.a.c.b renderer) {
        return new b_2(context, series, renderer);
    }
}
