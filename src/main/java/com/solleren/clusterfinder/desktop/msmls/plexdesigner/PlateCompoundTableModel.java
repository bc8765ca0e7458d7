/*
 * Read-only table model with one row per compound, splitting the plate location into a row letter
 * and a numeric column alongside the name, formula and exact mass. Column metadata comes from the
 * fixed columnArray. A list kept parallel to the rows lets a row index be turned back into its
 * entity.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.TextUtils;
import com.solleren.clusterfinder.utils.gui.table.ColumnContext;

import java.text.NumberFormat;
import java.util.ArrayList;

import javax.swing.table.DefaultTableModel;

@SuppressWarnings("serial")
public class PlateCompoundTableModel extends DefaultTableModel {
    private static final ColumnContext[] columnArray = new ColumnContext[]{
        new ColumnContext("Row", String.class, false),
        new ColumnContext("Column", Integer.class, false),
        new ColumnContext("Name", String.class, false),
        new ColumnContext("Formula", String.class, false),
        new ColumnContext("Exact mass", Double.class, false),				
    };
    /**
     * Counts the compounds added through addCompound.
     */
    private int number = 0;
    private ArrayList<ChemicalEntity> modelEntities;
    /**
     * Both number formats are read from the application configuration once, when the model is
     * created.
     */
    private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
    private final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();	

    public PlateCompoundTableModel() {
        super();
        modelEntities = new ArrayList<ChemicalEntity>();
    }

    public void addCompound(ChemicalEntity ce) {
        // Location index 0 becomes a row letter and index 1 stays a number. For example, {3, 12}
        // gives the letter for 3 and the integer 12.
        Object[] obj = {TextUtils.getCapitalForNumber(ce.getPlateLocation()[0]), ce.getPlateLocation()[1],
          ce.getPreferredName(), ce.getMolecularFormula(), ce.getExactMass()};
        super.addRow(obj);
        // The entity is added in the same call as the row, so getEntityAtRow indexes match row
        // indexes.
        modelEntities.add(ce);
        number++;
    }

	@Override
	public boolean isCellEditable(int row, int col) {
		// Every column is marked not editable, so cells cannot be edited in place.
		return columnArray[col].isEditable;
	}
	
	@Override
	public Class<?> getColumnClass(int modelIndex) {
		return columnArray[modelIndex].columnClass;
	}
	
	@Override
	public int getColumnCount() {
		return columnArray.length;
	}
	
	@Override
	public String getColumnName(int modelIndex) {
		return columnArray[modelIndex].columnName;
	}
	
	public ChemicalEntity getEntityAtRow(int row) {
		return modelEntities.get(row);
	}

}
