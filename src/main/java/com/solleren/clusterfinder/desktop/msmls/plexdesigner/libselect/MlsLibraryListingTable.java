/*
 * Single-selection table of the standard libraries from LibraryUtils, with each row's
 * StandardLibrary object in column 0. Selection and id lookups read that column back and cast it.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner.libselect;

import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.utils.LibraryUtils;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import javax.swing.ListSelectionModel;

public class MlsLibraryListingTable extends CfTable {

	private static final long serialVersionUID = -4355393749544221386L;
	private MlsLibraryListingTableModel model = new MlsLibraryListingTableModel();

	public MlsLibraryListingTable() {
		setModel(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.model.setModelFromStandardLibraries(LibraryUtils.getLibraryList());
		
		// With no sorter, view rows equal model rows, so the getValueAt calls below read rows in
		// model order.
		setRowSorter(null);
	}
	
	public void setModelFromStandardLibraries(StandardLibrary[] libraries) {
		this.model.setModelFromStandardLibraries(libraries);
	}
	
	public StandardLibrary getSelectedLibrary() {
		// -1 is JTable's value for no selected row, reported to callers as null.
		if (getSelectedRow() == -1)
			return null;
		return (StandardLibrary)getValueAt(getSelectedRow(), 0);
	}
	
	/**
	 * Linear scan by dataset id: the first match is selected and scrolled into view, and no match
	 * leaves the selection unchanged.
	 */
	public void selectLibrary(int libraryId) {
		for (int i=0; i<getRowCount(); i++) {
			StandardLibrary lib = (StandardLibrary) getValueAt(i, 0);
			if (lib.getDatasetId()==libraryId) {
				setRowSelectionInterval(i, i);
				scrollToSelected();
				break;
			}
		}
	}
}
