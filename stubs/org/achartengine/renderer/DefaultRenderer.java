// Stand-in for AChartEngine's DefaultRenderer (org.achartengine.renderer.DefaultRenderer): the
// series renderers of a chart.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only series renderers; AChartEngine's DefaultRenderer also keeps background, legend and
 * margin settings.
 */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();

    public synchronized void addSeriesRenderer(SimpleSeriesRenderer renderer) {
        renderers.add(renderer);
    }

    public synchronized SimpleSeriesRenderer getSeriesRendererAt(int index) {
        return renderers.get(index);
    }

    public synchronized void removeAllRenderers() {
        renderers.clear();
    }

    public synchronized int getSeriesRendererCount() {
        return renderers.size();
    }
}
