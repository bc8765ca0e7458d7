/*
 * Edits a PlexPlateRow cell with a single PlexPlateRowRenderer component that is reused for every
 * row. Starting an edit copies the row's checkbox state into that component, along with its row id
 * converted by TextUtils.getCapitalForNumber. Any item change on the component stops editing at
 * once. getCellEditorValue then writes the component's state back into the same PlexPlateRow and
 * returns it.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.utils.TextUtils;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class PlexPlateRowEditor extends AbstractCellEditor
                                  implements TableCellEditor,
                                             ItemListener {
	private PlexPlateRowRenderer ppr=new PlexPlateRowRenderer();
	private PlexPlateRow selectedRow;
	
	public PlexPlateRowEditor(){
		ppr.addItemListener(this);
	}

	public Object getCellEditorValue() {
		selectedRow.setSelected(ppr.isSelected());
		return selectedRow;
	}

	public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int col) {
		if (value instanceof PlexPlateRow) {
			selectedRow = (PlexPlateRow) value;
			ppr.setSelected(selectedRow.isSelected());
			ppr.setText(TextUtils.getCapitalForNumber(selectedRow.getRowId()));
			}
		return ppr;
	}

	public void itemStateChanged(ItemEvent e) {
		fireEditingStopped();
	}

}
