/*
 * Table of database libraries with a checkbox in column 0 that marks each library for export, the
 * library object itself in column 1 and a further rendered column in 2. setModelFromLibList
 * refills the model and re-fits the column widths. editingStopped copies a finished checkbox edit
 * onto the DatabaseLibrary in that row.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;

import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.event.ChangeEvent;

public class LibraryInfoTable extends CfTable {


	LibraryInfoTableModel model = new LibraryInfoTableModel();
	DbLibCellRenderer libRenderer;
	
	public LibraryInfoTable() {
		
		this.setModel(model);
		this.getTableHeader().setReorderingAllowed(false);
		
		libRenderer = new DbLibCellRenderer();
		getColumnModel().getColumn(1).setCellRenderer(libRenderer);
		getColumnModel().getColumn(2).setCellRenderer(ltRenderer);
		
		tca = new TableColumnAdjuster(this);
		tca.adjustColumns();
	
	}
	
	public void setModelFromLibList(Set<DatabaseLibrary> libList) {
		model.setModelFromLibList(libList);	
		// adjust column widths according to contents
		tca.adjustColumns();
	}

	@Override
	public void editingStopped(ChangeEvent event) {
	
		// Checkbox column: copy the export flag to the library in the edited row
		if(this.getSelectedColumn() == 0) {
			// The new value is read from the editor before super.editingStopped writes it to the
			// model and removes the editor. The row and column come from the current selection.
			boolean selected = (boolean) ((DefaultCellEditor) event.getSource()).getCellEditorValue();
			Object selectedLibrary = this.getValueAt(this.getSelectedRow(), 1);
			((DatabaseLibrary) selectedLibrary).setDoExport(selected);
		}
		super.editingStopped(event);
	}

	
	
	
}
