package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;

import javax.swing.JTable;

/**
 * Sizes every column of a table to its widest header or cell; see TableColumnAdjuster.
 */
public class ColumnsAutoSizer {

	public static void sizeColumnsToFit(JTable table) {
		// Sizes come from the cells present now, so call after the data is set.
		new TableColumnAdjuster(table).adjustColumns();
	}
}
