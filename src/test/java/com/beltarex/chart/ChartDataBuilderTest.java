/*
 * Checks ChartDataBuilder against a Robolectric cell database. It covers which cells become series
 * in a time window, how unusable readings turn into gap points, and that the renderer model
 * colours each series by its cell.
 */
package com.beltarex.chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.beltarex.gsmlib.util.SignalColors;
import com.beltarex.util.CellDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChartDataBuilderTest {

    /** Each cell measured in the window is a series in its colour; missing readings are gaps. */
    @Test
    public void buildsOneSeriesPerCellWithGaps() {
        CellDatabaseHelper db = new CellDatabaseHelper(RuntimeEnvironment.getApplication());
        // Two cells share the same area and operator, but only 1234 is measured inside the window.
        db.insertCell(1234, 100, "25001");
        db.insertCell(4000, 100, "25001");
        long now = System.currentTimeMillis();
        db.insertMeasuring(now - 120000, 4000, 100, -70, 2, 0);                 // before the window
        db.insertMeasuring(now - 30000, 1234, 100, -80, 2, 1);
        db.insertMeasuring(now - 20000, 1234, 100, 0, 2, 1);                    // no reading
        db.insertMeasuring(now - 10000, 1234, 100, Integer.MIN_VALUE, 2, 0);   // not visible

        ChartDataBuilder data = new ChartDataBuilder();
        // The window runs from 60 s ago to now, so cell 4000, read only at -120 s, gets no series.
        data.build(db.getCellsSince(now - 60000), db, now - 60000, now, true);
        // Built again for the next refresh: the series are replaced, not added.
        data.build(db.getCellsSince(now - 60000), db, now - 60000, now, true);
        ChartModel model = data.createRenderer(true, now - 60000);

        assertEquals(1, data.getSeriesCount());
        // The series title is the cell id in hexadecimal: 1234 is 0x4d2.
        assertEquals("4d2", data.getSeriesAt(0).getTitle());
        // Readings of 0 and Integer.MIN_VALUE both come out as Double.MAX_VALUE points at their
        // own times.
        assertArrayEquals(new double[][] {{now - 30000, -80}, {now - 20000, Double.MAX_VALUE}, {now - 10000, Double.MAX_VALUE}},
                data.getSeriesAt(0).getPoints());
        assertEquals(1, model.getSeriesRendererCount());
        assertEquals(SignalColors.cellColor(1234), model.getSeriesRendererAt(0).getColor());
    }
}
