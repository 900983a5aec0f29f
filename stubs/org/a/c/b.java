// Stand-in for AChartEngine's DefaultRenderer (org.achartengine.renderer.DefaultRenderer), named
// org.a.c.b beside its shortened subclasses: the series renderers of a chart.
// a(c) = addSeriesRenderer, a(int) = getSeriesRendererAt, c() = removeAllRenderers.
package org.a.c;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final List<c> renderers = new ArrayList<>();

    public synchronized void a(c renderer) {
        renderers.add(renderer);
    }

    public synchronized c a(int index) {
        return renderers.get(index);
    }

    public synchronized void c() {
        renderers.clear();
    }

    public synchronized int getRendererCount() {
        return renderers.size();
    }
}
