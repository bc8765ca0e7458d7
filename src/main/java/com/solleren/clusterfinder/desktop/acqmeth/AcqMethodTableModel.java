/*
 * Defines a table model with four fixed, read-only columns described by columnArray, which
 * supplies the column count, names and classes in place of DefaultTableModel's own column data.
 * Each row is built by addMethodInformation, and every fill method clears the existing rows first.
 */
package com.solleren.clusterfinder.desktop.acqmeth;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.util.Collection;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

public class AcqMethodTableModel extends DefaultTableModel 
{


	/**
	 * The order of these entries must match the order of the values in addMethodInformation's row
	 * array.
	 */
	private static final ColumnContext[] columnArray= new ColumnContext[]{
		new ColumnContext("Name",AcquisitionMethod.class,false),
		new ColumnContext("Description",String.class,false),
		new ColumnContext("Polarity",Polarity.class,false),
		new ColumnContext("MS level",Integer.class,false)


	};

	public void addMethodInformation(AcquisitionMethod newMethod) {
		// The method object itself goes in the Name column, so the table draws it with its method
		// renderer and getSelectedMethod can cast it back.
		Object[] obj = new Object[] {newMethod, newMethod.getMethodDescription(),newMethod.getMethodPolarity(),newMethod.getMsLevel()};
		super.addRow(obj);
	}

	public void setModelFomMethodSet(Set<AcquisitionMethod> methodSet){
		setRowCount(0);
		for (AcquisitionMethod am : methodSet){
			addMethodInformation(am);
		}
	}
	
	public void populateModel(Collection<AcquisitionMethod> methodList){
		setRowCount(0);
		for (AcquisitionMethod am : methodList){
			addMethodInformation(am);
		}
	}

	public boolean isCellEditable(int row, int col)
	{
		// Every column is declared non-editable, so this always returns false.
		return columnArray[col].isEditable;
	}

	public Class<?> getColumnClass(int modelIndex) 
	{
		return columnArray[modelIndex].columnClass;
	}

	public int getColumnCount() 
	{
		return columnArray.length;
	}

	public String getColumnName(int modelIndex) 
	{
		return columnArray[modelIndex].columnName;
	}
	
	public void populateModel(AcquisitionMethod[] methodList){
		setRowCount(0);
		for (AcquisitionMethod am : methodList){
			addMethodInformation(am);
		}
	}



}
