/*
 * Shows acquisition methods in a table backed by AcqMethodTableModel. The first column holds the
 * method object itself, so a selected row can be turned back into its method. The table can be
 * filled from a project or from any method list.
 */
package com.solleren.clusterfinder.desktop.acqmeth;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.utils.gui.table.CfTable;

import java.util.Collection;

public class AcqMethodTable extends CfTable{


	private AcqMethodTableModel model;
	private AcquisitionMethodRenderer acquisitionMethodRenderer;

	public AcqMethodTable() {
		model= new AcqMethodTableModel();
		setModel(model);

		acquisitionMethodRenderer = new AcquisitionMethodRenderer();
		setDefaultRenderer(AcquisitionMethod.class, acquisitionMethodRenderer);
		setDefaultRenderer(String.class, ltRenderer);

	}



	/**
	 * Replaces the model instead of clearing it, so later populateTable calls fill this new model.
	 * A method that fails to add is skipped and its stack trace printed.
	 */
	public void setModelFromProject(ClusterFinderProject newProject){
		model= new AcqMethodTableModel();
		getTableHeader().setReorderingAllowed(false);

		for (AcquisitionMethod am : newProject.getAcquisitionMethods()){
			try {
				model.addMethodInformation(am);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		setModel(model);
	}
	
	public void populateTable(AcquisitionMethod[] methodList){
		model.populateModel(methodList);
	}
	
	public void populateTable(Collection<AcquisitionMethod> methodList){
		model.populateModel(methodList);
	}

	/**
	 * Returns null when no row is selected. getValueAt takes view indices, which matches
	 * getSelectedRow.
	 */
	public AcquisitionMethod getSelectedMethod(){
		AcquisitionMethod selected = null;
		if (getSelectedRow()>-1)
			selected = (AcquisitionMethod)getValueAt(getSelectedRow(),0);
		return selected;
	}

}
