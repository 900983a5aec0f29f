// Stand-in for AChartEngine's XYMultipleSeriesDataset (org.achartengine.model.XYMultipleSeriesDataset)
// under its shortened name org.a.b.d: a list of series.
package org.a.b;

import java.util.ArrayList;
import java.util.List;

public class d {
    private final List<e> series = new ArrayList<>();

    public synchronized void addSeries(e series) {
        this.series.add(series);
    }

    public synchronized void clear() {
        series.clear();
    }

    public synchronized int getSeriesCount() {
        return series.size();
    }

    public synchronized e getSeriesAt(int index) {
        return series.get(index);
    }
}
