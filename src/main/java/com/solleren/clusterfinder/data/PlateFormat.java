/*
 * Lists plate layouts by their row and column counts; the number of wells is rows times columns,
 * for example 8 x 12 = 96.
 */
package com.solleren.clusterfinder.data;

/**
 * Well plate layouts (rows x columns).
 */
public enum PlateFormat {
    WELL_54(6, 9), WELL_96(8, 12), WELL_384(16, 24);

    private final int rows, columns;

    PlateFormat(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public int getNumberOfRows() {
        return rows;
    }

    public int getNumberOfColumns() {
        return columns;
    }
}
