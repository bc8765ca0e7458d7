package com.solleren.clusterfinder.utils.gui.table;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTable;

/**
 * Reports every finished cell edit of a table to an Action. The source of the ActionEvent is a
 * copy of this listener holding the edited cell's model row and new value. It fires even when
 * the new value is the old object, as editors that change a flag of the edited object itself
 * return it.
 */
public class TableCellListener implements PropertyChangeListener {

	private final JTable table;

	private final Action action;

	private int row;

	private Object newValue;

	public TableCellListener(JTable table, Action action) {
		this.table = table;
		this.action = action;
		// JTable fires this property both when an editor is installed and when it is removed; only
		// removal ends an edit.
		table.addPropertyChangeListener("tableCellEditor", this);
	}

	/**
	 * Only ever used as the event source: its action is null, so it must not be registered as a
	 * listener.
	 */
	private TableCellListener(JTable table, int row, Object newValue) {
		this.table = table;
		this.action = null;
		this.row = row;
		this.newValue = newValue;
	}

	/**
	 * When the editor is removed the editing cell is still set, and the model already holds the
	 * new value.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		// Skips the firing for editor installation, when isEditing is still true, and any removal
		// while no cell was being edited, when row or column is -1.
		if (!table.isEditing() && table.getEditingRow() >= 0 && table.getEditingColumn() >= 0) {
			// View indices are converted to model indices, so a sorted table or reordered columns
			// still report the edited model cell.
			int row = table.convertRowIndexToModel(table.getEditingRow());
			Object newValue = table.getModel().getValueAt(row, table.convertColumnIndexToModel(table.getEditingColumn()));
			TableCellListener edit = new TableCellListener(table, row, newValue);
			action.actionPerformed(new ActionEvent(edit, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	public int getRow() {
		return row;
	}

	public Object getNewValue() {
		return newValue;
	}
}
