/*
 * A table of raw data files for one acquisition method, backed by its own RawFilesTableModel. The
 * caller's listener is attached to that model, so it hears every row change, and addRawDataFile
 * passes files straight to the model.
 */
package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import javax.swing.event.TableModelListener;

/**
 * Table that displays loaded files for selected acquisition method
  *
 */
public class RawFilesTable extends CfTable {
	
	private RawFilesTableModel model = new RawFilesTableModel();
	
	public RawFilesTable(AcquisitionMethod method, TableModelListener modelListener) {
		
		setModel(model);
		
		model.setAcquisitionMethod(method);
		model.addTableModelListener(modelListener);    	
		// Removing the row sorter keeps view rows in model order, so a view index equals a model
		// index.
		setRowSorter(null);
		
	}
	
	public void addRawDataFile(RawDataFile df){
		model.addRawDataFile(df);
	}

}
