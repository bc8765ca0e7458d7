/*
 * Supplies the combo-box editor for the sample-assignment table. Each time a cell is edited, it
 * rebuilds the list of raw data files for that column's acquisition method, with a placeholder
 * entry added first, and selects either the cell's current file or the placeholder. When the user
 * picks a real file, the item listener writes it onto the ExperimentalSample in column 0 of the
 * edited row for that method. getTableCellEditorComponent stores the table, row and method in
 * fields, and itemStateChanged reads them, so an edit must have started before a selection event
 * is acted on.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.RawDataFileDummy;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.utils.gui.SortedComboBoxModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class RawDataFileEditor extends DefaultCellEditor implements ItemListener {

	private JComboBox<RawDataFile> comboBox = new JComboBox<RawDataFile>();
	private SortedComboBoxModel boxModel;
	private JTable parentTable;
	/**
	 * View row of the cell being edited; itemStateChanged uses it to read the sample from column
	 * 0.
	 */
	private int trow;
	private int modelColumn;
	private ExperimentalSample sample;

	private RawDataFile selectedFile;

	private ArrayList<RawDataFile> modelOptions;

	/**
	 * Acquisition method of the edited column, reset on every edit and used when the chosen file
	 * is stored.
	 */
	private AcquisitionMethod am;

	private RawDataFile[] methodFiles;

	/**
	 * Placeholder entry, built with true when the method has files and with false when it has
	 * none.
	 */
	private RawDataFileDummy dummy;

	public RawDataFileEditor(JComboBox<RawDataFile> comboBox) {
		super(comboBox);
	}

	/*
	 * Prepare boxes which are used a cell-editors in the sample assignment
	 * table
	 */
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {

		parentTable = table;
		modelOptions = new ArrayList<RawDataFile>();
		selectedFile = null;
		// The method is looked up by model column, so it stays correct if the user reorders the
		// view's columns.
		modelColumn = parentTable.convertColumnIndexToModel(column);
		trow = row;
		
		am = ((PlexSampleAssignmentTableModel) table.getModel())
				.getMethodForColumn(modelColumn);
		methodFiles = ClusterFinderCore.getCurrentProject()
				.getFilesForMethod(am);

		
		dummy = null;
		// For a method with 3 files the options are the placeholder plus those 3, so 4 entries;
		// with no files the placeholder is the only entry.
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

		// Only a value of exactly class RawDataFileImpl counts as an assigned file; any other
		// value shows the placeholder instead.
		if (value.getClass().equals(RawDataFileImpl.class)) {
			selectedFile = (RawDataFile) value;
		} else {
			selectedFile = dummy;
		}

		//set model for this JComboBox
		boxModel = new FileSelectorComboModel(modelOptions
				.toArray(new RawDataFile[modelOptions.size()]));
		comboBox.setModel(boxModel);
		comboBox.setSelectedItem(selectedFile);
		comboBox.setToolTipText("Click to select value");
		comboBox.addItemListener(this);
		return comboBox;
	}

	@Override
	public Object getCellEditorValue() {
		// May return the placeholder when no real file has been chosen.
		return comboBox.getSelectedItem();
	}

	@Override
	public void itemStateChanged(ItemEvent event) {
		// Acts only on the SELECTED event, not on the deselect event for the previous item. It
		// also requires the row's first column to hold a sample and the choice not to be the
		// placeholder class.
		if ((event.getStateChange() == ItemEvent.SELECTED)
				&& parentTable.getValueAt(trow, 0) instanceof ExperimentalSample
				&& !comboBox.getSelectedItem().getClass().equals(RawDataFileDummy.class)) {
			sample = (ExperimentalSample) parentTable.getValueAt(trow, 0);
			sample.setFileForMethod( (RawDataFile) comboBox.getSelectedItem(), am);
		}
	}
}
