/*
 * Edits one cell of a JTable whose editor returns the very object already in the cell. The test
 * checks that the listener still reports the edit once, with that object as the new value and the
 * edited row. The edit is started with editCellAt and ended with stopCellEditing, all on the test
 * thread.
 */
package com.solleren.clusterfinder.utils.gui.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/** The plate-map editors toggle a flag on the cell's object and return that same object. */
class TableCellListenerTest {

	@Test
	void firesWhenEditorReturnsTheSameObject() {
		// A mutable object in row 1; since the editor returns it unchanged, the old and new values
		// are the same reference.
		StringBuilder well = new StringBuilder("A1");
		JTable table = new JTable(new DefaultTableModel(new Object[][] { { "row" }, { well } }, new Object[] { "c" }));
		table.setDefaultEditor(Object.class, new DefaultCellEditor(new JCheckBox()) {
			@Override
			public Object getCellEditorValue() {
				return well;
			}
		});
		List<TableCellListener> edits = new ArrayList<>();
		new TableCellListener(table, new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent e) {
				edits.add((TableCellListener) e.getSource());
			}
		});
		table.editCellAt(1, 0);
		// Stopping the edit writes the editor's value back to the model, and the listener reacts
		// to that edit.
		table.getCellEditor().stopCellEditing();
		assertEquals(1, edits.size());
		assertSame(well, edits.get(0).getNewValue());
		assertEquals(1, edits.get(0).getRow());
	}
}
