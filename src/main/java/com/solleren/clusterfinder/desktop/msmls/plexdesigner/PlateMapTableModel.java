/*
 * Table model that lays a plate out as a grid: one table row per plate row, column 0 holding a
 * PlexPlateRow for that row, and columns 1 to N holding the compound in each well, or null for an
 * empty well. The plate constructor fills the whole grid at once, while addCompound places one
 * compound into an existing cell.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.main.ClusterFinderCore;

import java.text.NumberFormat;

import javax.swing.table.DefaultTableModel;

public class PlateMapTableModel extends DefaultTableModel {
	private CompoundMultiplexPlate modelPlate;
        private int rowNum;
        private int colNum;
	private final NumberFormat rtFormat = ClusterFinderCore.getConfiguration().getRTFormat();
	private final NumberFormat mzFormat = ClusterFinderCore.getConfiguration().getMZFormat();	
	
	/**
	 * This form holds only the Select column and has no rows.
	 */
	public PlateMapTableModel() {
		super();
                addColumn("Select");
	}
        
        public PlateMapTableModel(CompoundMultiplexPlate plate) {
            super();
            modelPlate = plate;
            colNum = modelPlate.getPlateFormat().getNumberOfColumns();
            rowNum = modelPlate.getPlateFormat().getNumberOfRows();
            addColumn("Select");
            for(int i = 0; i < colNum; i++){
                addColumn(""+(i+1));
            }
            // An extra column is reserved at index 0 for the row object. For example, a plate of 8
            // rows by 12 columns gives an 8 by 13 array.
            Object[][] plateCompounds = new Object[rowNum][colNum+1];
            for(int i = 0; i < rowNum; i++){
                // Each row object gets its row number counted from 1.
                plateCompounds[i][0] = new PlexPlateRow(false, i+1);
            }
            for(ChemicalEntity ce : modelPlate.getAllChemicalEntities()){
                // Row numbers in plate locations start at 1, so they are shifted down by one. The
                // column number is used as is because index 0 holds the row object, so a compound
                // at {1, 1} lands in cell [0][1]. A location outside the plate format throws
                // ArrayIndexOutOfBoundsException.
                plateCompounds[ce.getPlateLocation()[0]-1][ce.getPlateLocation()[1]] = ce;
            }
            for(int i =0; i < plateCompounds.length; i++){
                addRow(plateCompounds[i]);
            }
	}
	
        public void addCompound(ChemicalEntity ce){
            // Uses the same location mapping as the constructor; the target row must already
            // exist.
            setValueAt(ce, ce.getPlateLocation()[0]-1, ce.getPlateLocation()[1]);
        }
	
	@Override
	public Class getColumnClass(int col){
            // The column class decides which registered renderer and editor the table uses for
            // each cell.
            if(col == 0){
                return PlexPlateRow.class;
            }else{
                return ChemicalEntity.class;
            }
	}
	
	@Override
	public boolean isCellEditable(int row, int column) {
            // Only cells holding a value can be edited, so an empty well cannot be opened in an
            // editor.
            if(getValueAt(row, column) != null){
                return true;
            }else{
                return false;
            }
	}

}
