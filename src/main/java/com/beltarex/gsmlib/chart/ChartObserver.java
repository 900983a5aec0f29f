package com.beltarex.gsmlib.chart;

import org.a.b_2;

public interface ChartObserver {
    void onChartsUpdated(b_2 uplinkView, b_2 downlinkView);
}
