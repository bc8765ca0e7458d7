package com.solleren.clusterfinder.desktop.msmls.plexdesigner.libselect;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import javax.swing.table.DefaultTableModel;

/**
 * The MLS standard libraries (plate sets): column 0 the StandardLibrary itself, shown by name,
 * column 1 its id. Nothing is editable.
 */
public class MlsLibraryListingTableModel extends DefaultTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Column 0 stores the StandardLibrary object so a selected row leads back to the library. The
	 * Integer class makes the ID column align and sort as a number.
	 */
	private final ColumnContext[] columnArray = {
			new ColumnContext("Library", StandardLibrary.class, false),
			new ColumnContext("ID", Integer.class, false) };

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
	 * Replaces the rows with the given libraries, in the given order.
	 */
	public void setModelFromStandardLibraries(StandardLibrary[] libraries) {
		// Clears first, so the rows are exactly the given array. A null array throws
		// NullPointerException.
		setRowCount(0);
		for (StandardLibrary lib : libraries) addRow(new Object[] { lib, lib.getDatasetId() });
	}
}
