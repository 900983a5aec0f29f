// Stand-in for AChartEngine's ChartFactory (org.achartengine.ChartFactory) under its shortened name
// org.a.a: makes the chart view. a(ctx, dataset, renderer, format) = getTimeChartView,
// a(ctx, dataset, renderer, type) = getBarChartView, a(ctx, series, renderer) = getPieChartView.
package org.a;

import android.content.Context;

public class a_2 {

    public static b_2 a(Context context, org.a.b.d dataset, org.a.c.d renderer, String format) {
        return new b_2(context, dataset, renderer, false, format);
    }

    public static b_2 a(Context context, org.a.b.d dataset, org.a.c.d renderer, org.a.a.b.a_2 type) {
        return new b_2(context, dataset, renderer, true, null);
    }

    public static b_2 a(Context context, org.a.b.a series, org.a.c.b renderer) {
        return new b_2(context, series, renderer);
    }
}
