/*
 * Draws assignment cells as combo boxes built the same way as the editor's. On every call it
 * builds the option list for the column's acquisition method with a placeholder first, then
 * selects the cell's file or the placeholder. One combo box instance serves every cell, so its
 * model is replaced on each paint. It registers no listener and changes no data.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.RawDataFileDummy;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.Component;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class RawDataFileRenderer implements TableCellRenderer{

	JComboBox<RawDataFile> comboBox = new JComboBox<RawDataFile>();
	SortedComboBoxModel boxModel;


	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {

		ArrayList<RawDataFile> modelOptions = new ArrayList<RawDataFile>();
		RawDataFile selectedFile = null;

		// Converted to a model index so the method matches the column even after the user reorders
		// columns.
		int modelColumn = table.convertColumnIndexToModel(column);
		AcquisitionMethod am = ((PlexSampleAssignmentTableModel) table.getModel())
				.getMethodForColumn(modelColumn);
		RawDataFile[] methodFiles = ClusterFinderCore.getCurrentProject()
				.getFilesForMethod(am);

		RawDataFileDummy dummy = null;
		if (methodFiles.length > 0) {
			dummy = new RawDataFileDummy(true);
			modelOptions.add(dummy);
			for (RawDataFile df : methodFiles) {
				modelOptions.add(df);
			}
		} else {
			dummy = new RawDataFileDummy(false);
			modelOptions.add(dummy);
		}

		// An exact class check: values of any other class are shown as the placeholder.
		if (value.getClass().equals(RawDataFileImpl.class)) {
			selectedFile = (RawDataFile) value;
		} else {
			selectedFile = dummy;
		}

		boxModel = new FileSelectorComboModel(modelOptions
				.toArray(new RawDataFile[modelOptions.size()]));
		// The shared combo box gets a fresh model for every rendered cell, so no cell's options
		// carry over to the next.
		comboBox.setModel(boxModel);
		comboBox.setSelectedItem(selectedFile);
		comboBox.setToolTipText("Click to select value");
		return comboBox;
		
	}
}
