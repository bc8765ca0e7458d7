/*
 * Keeps the ExperimentalSample objects themselves as row values, so a renderer such as
 * ExperimentalSampleRenderer decides what text to show. All column metadata comes from the single
 * ColumnContext below.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ExperimentDesign;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import javax.swing.table.DefaultTableModel;

/**
 * Table model listing the samples of the design, one sample per row in column 0.
 */
@SuppressWarnings("serial")
public class PlexSampleListTableModel extends DefaultTableModel {

    /**
     * The single entry makes getColumnCount 1; any column index other than 0 would throw
     * ArrayIndexOutOfBoundsException in the overrides below.
     */
    private static final ColumnContext[] columnArray = {
        new ColumnContext("Sample", ExperimentalSample.class, false)};

    public void addSample(ExperimentalSample es) {
        addRow(new Object[]{es});
    }

    /**
     * Rows are appended without clearing, so calling this twice lists every sample twice.
     */
    public void addSamplesFromExperiment(ExperimentDesign edesign) {
        for (ExperimentalSample es : edesign.getAllSamples())
            addSample(es);
    }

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
}
