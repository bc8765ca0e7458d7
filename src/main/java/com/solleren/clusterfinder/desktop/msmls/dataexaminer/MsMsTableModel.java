package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import javax.swing.table.DefaultTableModel;

/**
 * Model of the MS/MS scan table: one row per data point, m/z and intensity.
 */
@SuppressWarnings("serial")
public class MsMsTableModel extends DefaultTableModel {

    /**
     * Indexed by model column. DefaultTableModel sizes each stored row by getColumnCount, so this
     * array must have one entry per value passed to addRow.
     */
    private final static ColumnContext[] columnArray = {
        new ColumnContext("M/Z", Double.class, false),
        new ColumnContext("Intensity", Double.class, false),};

    @Override
    public boolean isCellEditable(int row, int col) {
        return columnArray[col].isEditable;
    }

    @Override
    public Class<?> getColumnClass(int modelIndex) {
        return columnArray[modelIndex].columnClass;
    }

    @Override
    public int getColumnCount() {
        return columnArray.length;
    }

    @Override
    public String getColumnName(int modelIndex) {
        return columnArray[modelIndex].columnName;
    }

    /**
     * Replaces all rows with the data points of the scan.
     */
    public void addScan(Scan scan) {
        addDataPoints(scan.getDataPoints());
    }

    /**
     * Replaces all rows with the given data points.
     */
    public void addDataPoints(DataPoint[] dataPoints) {
        // Clears the old rows first, so this replaces the table rather than appending to it. An
        // empty array leaves the table empty, and a null one throws NullPointerException.
        setRowCount(0);
        for (DataPoint dp : dataPoints)
            addRow(new Object[] { dp.getMZ(), dp.getIntensity() });
    }
}
