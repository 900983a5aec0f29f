// Stand-in for AChartEngine's DefaultRenderer (org.achartengine.renderer.DefaultRenderer), named
// org.a.c.b beside its shortened subclasses: the series renderers of a chart.
package org.a.c;

import java.util.ArrayList;
import java.util.List;

public class b {
    private final List<c> renderers = new ArrayList<>();

    public synchronized void addSeriesRenderer(c renderer) {
        renderers.add(renderer);
    }

    public synchronized c getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized void removeAllRenderers() {
        renderers.clear();
    }

    public synchronized int getRendererCount() {
        return renderers.size();
    }
}
