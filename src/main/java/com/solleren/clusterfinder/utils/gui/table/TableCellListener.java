package com.solleren.clusterfinder.utils.gui.table;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Reports every finished cell edit of a table to an Action. The source of the ActionEvent is a
 * copy of this listener holding the edited cell (model row and column) with its old and new
 * value. It fires even when the new value is the old object, as editors that change a flag of the
 * edited object itself return it.
 */
public class TableCellListener implements PropertyChangeListener {

	private final JTable table;

	private final Action action;

	private int row;

	private int column;

	private Object oldValue;

	private Object newValue;

	public TableCellListener(JTable table, Action action) {
		this.table = table;
		this.action = action;
		table.addPropertyChangeListener("tableCellEditor", this);
	}

	private TableCellListener(JTable table, int row, int column, Object oldValue, Object newValue) {
		this.table = table;
		this.action = null;
		this.row = row;
		this.column = column;
		this.oldValue = oldValue;
		this.newValue = newValue;
	}

	/**
	 * The editor is set before the editing cell is, so the old value is read once the edit has
	 * begun. When the editor is removed the editing cell is still set, and the model already holds
	 * the new value.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent e) {
		if (table.isEditing()) {
			oldValue = null;
			SwingUtilities.invokeLater(() -> {
				if (table.isEditing())
					oldValue = table.getModel().getValueAt(table.convertRowIndexToModel(table.getEditingRow()),
							table.convertColumnIndexToModel(table.getEditingColumn()));
			});
		} else if (table.getEditingRow() >= 0 && table.getEditingColumn() >= 0) {
			row = table.convertRowIndexToModel(table.getEditingRow());
			column = table.convertColumnIndexToModel(table.getEditingColumn());
			newValue = table.getModel().getValueAt(row, column);
			TableCellListener edit = new TableCellListener(table, row, column, oldValue, newValue);
			action.actionPerformed(new ActionEvent(edit, ActionEvent.ACTION_PERFORMED, ""));
		}
	}

	public JTable getTable() {
		return table;
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public Object getOldValue() {
		return oldValue;
	}

	public Object getNewValue() {
		return newValue;
	}
}
