/*
 * Receives one slot's cell statistics as a list of CellStatsEntry rows in a single callback.
 */
package com.beltarex.gsmlib.chart;

import com.beltarex.gsmlib.model.CellStatsEntry;

import java.util.List;

public interface StatsListener {
    /**
     * @param slot SIM slot 0 or 1, or -1 when no SIM is present
     */
    void onStatsUpdated(int slot, List<CellStatsEntry> entries);
}
