/*
 * Read-only table model for the export table. Each added CompoundFeature becomes a row of eight
 * display values. The feature itself is kept in a parallel list, so a selected row can be mapped
 * back to its feature. Column names, types and editability all come from the static columnArray
 * instead of DefaultTableModel's defaults.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundIdSource;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class FeatureExportTableModel extends DefaultTableModel
{
	/**
	 * Entry i is the feature behind model row i, as long as rows are added only through
	 * addCompound.
	 */
	private ArrayList<CompoundFeature> modelFeatures;

	/**
	 * Order must match the values built in addCompound and the column indices configured in
	 * FeatureExportTable.
	 */
	private static final ColumnContext[] columnArray= {
					new ColumnContext("PubChem ID", String.class, false),
					new ColumnContext("Compound name", String.class, false),
					new ColumnContext("Formula", String.class, false),
					new ColumnContext("Method", String.class, false),
					new ColumnContext("Polarity", String.class, false),
					new ColumnContext("Primary adduct", String.class, false),
					new ColumnContext("Monoisotopic M/Z", Double.class, false),
					new ColumnContext("Retention time", Double.class, false)};
		
	/**
	 * Counts the rows added through addCompound; it is not read in this class.
	 */
	private int number= 0;
	/**
	 * Read from the configuration once, when the model is created.
	 */
	private final NumberFormat rtFormat= ClusterFinderCore.getConfiguration().getRTFormat(),
			mzFormat= ClusterFinderCore.getConfiguration().getMZFormat();

	public FeatureExportTableModel()
	{
		modelFeatures= new ArrayList<>();
	}
	
	public void addCompound(CompoundFeature cf)
	{
		Object[] obj= {	cf.getChemicalEntity().getIdForSource(CompoundIdSource.PUBCHEM).getId(), 
				cf.getChemicalEntity().getPreferredName(),
				cf.getChemicalEntity().getMolecularFormula(),
				cf.getAcquisitionMethod().toString(),
				cf.getAcquisitionMethod().getMethodPolarity().toString(), 
				cf.getPrimaryAdduct().getName(),
				Double.parseDouble(mzFormat.format(cf.getMajorExpectedMZ()).replaceAll(",", "")), 
				Double.parseDouble(rtFormat.format(cf.getRtRange().getAverage()).replaceAll(",", ""))
		};
		// The row and its feature are appended together to keep their indices aligned.
		super.addRow(obj);
		modelFeatures.add(cf);
		number++;
	}
	
	@Override
	public boolean isCellEditable(int row, int col)
	{
		// Every entry is false, so no cell can be edited.
		return columnArray[col].isEditable;
	}

	@Override
	public Class<?> getColumnClass(int intModelIndex)
	{
		return columnArray[intModelIndex].columnClass;
	}

	@Override
	public int getColumnCount()
	{
		return columnArray.length;
	}

	@Override
	public String getColumnName(int modelIndex)
	{
		return columnArray[modelIndex].columnName;
	}
	
	/**
	 * Expects a model row index; a view row must be converted first if the view reorders rows.
	 */
	public CompoundFeature getFeatureAtRow(int row)
	{
		return modelFeatures.get(row);
	}
}
