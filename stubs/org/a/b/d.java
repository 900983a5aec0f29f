// Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine.model.XYMultipleSeriesDataset)
// under its shortened name org.a.b.d: a list of series. a(e) = addSeries, a() = getSeriesCount,
// a(int) = getSeriesAt. clear() keeps its clear name (com.beltarex.chart.ChartDataBuilder calls it).
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<e> series = new ArrayList<>();

    public synchronized void a(e series) {
        this.series.add(series);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int a() {
        return series.size();
    }

    public synchronized e a(int index) {
        return series.get(index);
    }
}
