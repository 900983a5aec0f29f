package com.beltarex.gsmlib.chart;

import java.io.File;

/**
 * Told when StrengthChartTask or SpeedChartTask has saved its chart.
 */
public interface ChartListener {
    /**
     * @param file the PNG file, or null when it could not be saved
     */
    void onChartSaved(File file);
}
