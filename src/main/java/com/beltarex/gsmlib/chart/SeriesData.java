/*
 * Adds a fixed cell id to an XYSeries. The id is set once at construction and only read through
 * getId.
 */
package com.beltarex.gsmlib.chart;

import org.achartengine.model.XYSeries;

/**
 * A chart series that carries the id of its cell, so the chart can give it the cell's colour.
 */
class SeriesData extends XYSeries {
    private final int id;

    SeriesData(String title, int id) {
        super(title);
        this.id = id;
    }

    int getId() {
        return id;
    }
}
