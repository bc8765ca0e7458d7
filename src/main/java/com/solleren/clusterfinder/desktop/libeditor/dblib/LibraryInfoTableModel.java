package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.util.Comparator;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

/**
 * Database libraries with an export check box: column 0 the Boolean export flag (the only
 * editable column), column 1 the DatabaseLibrary, column 2 its description.
 */
public class LibraryInfoTableModel extends DefaultTableModel {

	/**
	 * The column order must match the row arrays built in setModelFromLibList.
	 */
	private final ColumnContext[] columnArray = {
			new ColumnContext("Export", Boolean.class, true),
			new ColumnContext("Library", DatabaseLibrary.class, false),
			new ColumnContext("Description", String.class, false) };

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
	 * Replaces the rows with the given libraries, sorted by name, none marked for export.
	 */
	public void setModelFromLibList(Set<DatabaseLibrary> libList) {
		setRowCount(0);
		// Sorted by name ignoring case, with null names first. For example "beta", null and
		// "Alpha" give null, "Alpha", "beta". Every row starts with export set to false.
		libList.stream().sorted(Comparator.comparing(DatabaseLibrary::getLibraryName, Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)))
				.forEach(lib -> addRow(new Object[] { false, lib, lib.getLibraryDescription() }));
	}
}
