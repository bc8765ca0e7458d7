/*
 * Single-selection table of the detected compound features for the current project's active
 * acquisition method, backed by FeatureExportTableModel. Construction starts with an empty model
 * and fits the column widths once. setModelFromCurrentProjectMethod later rebuilds the model from
 * the project and reapplies the renderers and widths.
 */
package com.solleren.clusterfinder.desktop.msmls.export;

import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.table.CfTable;
import com.solleren.clusterfinder.utils.gui.table.TableColumnAdjuster;

import javax.swing.DefaultListSelectionModel;

@SuppressWarnings("serial")
public class FeatureExportTable extends CfTable
{
	/**
	 * Replaced by a new instance on each refresh rather than cleared.
	 */
	private FeatureExportTableModel model= new FeatureExportTableModel();

	public FeatureExportTable()
	{
		super();
		
		setModel(model);
		finalizeRendering();
		tca= new TableColumnAdjuster(this);
		// Widths are fitted only here, on the empty model; a refresh does not call adjustColumns
		// again.
		tca.adjustColumns();
	}
	
	// Set model columns and rendered include those that remain fixed after value changes		
	private void finalizeRendering()
	{
		getTableHeader().setResizingAllowed(true);
		setSelectionMode(DefaultListSelectionModel.SINGLE_SELECTION);
		
		getColumnModel().getColumn(0).setCellRenderer(ltRenderer);
		getColumnModel().getColumn(0).setPreferredWidth(20);
		getColumnModel().getColumn(1).setCellRenderer(ltRenderer);
		// Column 1 holds the compound name, so it gets a minimum width instead of a preferred one.
		getColumnModel().getColumn(1).setMinWidth(200);;
		getColumnModel().getColumn(2).setCellRenderer(ltRenderer);
		getColumnModel().getColumn(2).setPreferredWidth(50);;
		getColumnModel().getColumn(3).setCellRenderer(ltRenderer);
		getColumnModel().getColumn(3).setPreferredWidth(50);;
		getColumnModel().getColumn(4).setCellRenderer(ltRenderer);
		getColumnModel().getColumn(4).setPreferredWidth(50);;
		getColumnModel().getColumn(5).setCellRenderer(ltRenderer);
		getColumnModel().getColumn(5).setPreferredWidth(50);;
		getColumnModel().getColumn(6).setCellRenderer(ltRenderer);
		getColumnModel().getColumn(7).setCellRenderer(ltRenderer);
	}
	
	public void setModelFromCurrentProjectMethod()
	{
		model= new FeatureExportTableModel();
		CompoundFeature[] featureList= ClusterFinderCore.getCurrentProject().
				getCompoundFeaturesForMethod(ClusterFinderCore.getCurrentProject().getActiveAcquisitionMethod());
		// Undetected features are skipped, so table rows and the project's feature array do not
		// share indices.
		for(CompoundFeature cf: featureList)
			if(cf.isDetected())
				model.addCompound(cf);
		setModel(model);

		// Needed after each setModel because JTable's default automatic column creation replaces
		// the columns, which drops their renderers and widths.
		finalizeRendering();
	}
}
