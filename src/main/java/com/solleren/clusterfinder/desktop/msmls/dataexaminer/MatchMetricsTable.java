/*
 * Single-selection table backed by a MatchMetricsTableModel that it creates itself, with a column
 * adjuster that re-fits the column widths after the table is cleared.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;

import javax.swing.ListSelectionModel;

/**
 * Subclass of CfTable that shows match metrics backed by a
 * MatchMetricsTableModel.
 *
 */
public class MatchMetricsTable extends CfTable {

    private MatchMetricsTableModel model;

    public MatchMetricsTable() {

        super();

        model = new MatchMetricsTableModel();

        this.setModel(model);

        this.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        tca = new TableColumnAdjuster(this);

    }

    public void clearTable() {
        // Drops every row, then resizes the columns to fit what is left.
        model.setRowCount(0);
        tca.adjustColumns();
    }
}
