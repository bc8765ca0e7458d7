package com.solleren.clusterfinder.utils.gui.table;

/**
 * Describes one column of a table model: its name, the class of its values and whether its cells
 * can be edited.
 */
public class ColumnContext {

	/**
	 * All fields are final, so a column's name, value class and editability never change after
	 * construction.
	 */
	public final String columnName;

	public final Class<?> columnClass;

	public final boolean isEditable;

	public ColumnContext(String columnName, Class<?> columnClass, boolean isEditable) {
		this.columnName = columnName;
		this.columnClass = columnClass;
		this.isEditable = isEditable;
	}
}
