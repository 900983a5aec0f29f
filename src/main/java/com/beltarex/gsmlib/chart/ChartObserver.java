/*
 * Receives the updated uplink and downlink chart views together in one callback.
 */
package com.beltarex.gsmlib.chart;

import org.achartengine.GraphicalView;

public interface ChartObserver {
    void onChartsUpdated(GraphicalView uplinkView, GraphicalView downlinkView);
}
