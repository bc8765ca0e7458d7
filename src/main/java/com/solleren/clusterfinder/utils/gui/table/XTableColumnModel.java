package com.solleren.clusterfinder.utils.gui.table;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Column model that can look up a column by its identifier, which for columns created from the
 * table model is the model's column name.
 */
public class XTableColumnModel extends DefaultTableColumnModel {

	private static final long serialVersionUID = 1L;

	/**
	 * @return the first column whose identifier equals id, or null if there is none
	 */
	public TableColumn getColumnById(String id) {
		// tableColumns is the inherited list of columns currently in the model. A null id throws
		// NullPointerException.
		for (TableColumn column : tableColumns) {
			if (id.equals(column.getIdentifier()))
				return column;
		}
		return null;
	}
}
