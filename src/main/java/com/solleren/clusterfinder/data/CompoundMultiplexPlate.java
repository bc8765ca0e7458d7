/*
 * Declares a plate of chemical entities addressed by row and column, readable by well, row, column
 * or whole plate, with a plate format and filling from the database by library id and plate id.
 */
package com.solleren.clusterfinder.data;

public interface CompoundMultiplexPlate {
	
	public void addChemicalEntityToWell(int rowLoc, int columnLoc, ChemicalEntity entity);
	
	public void addChemicalEntity(ChemicalEntity entity);
	
	public ChemicalEntity getChemicalEntity(int rowLoc, int columnLoc);
	
	public ChemicalEntity[] getChemicalEntitiesForRow(int rowLoc);
	
	public ChemicalEntity[] getChemicalEntitiesForColumn(int columnLoc);
	
	public ChemicalEntity[] getAllChemicalEntities();
	
	public void setPlateFormat(PlateFormat plateFormat);
	
	public PlateFormat getPlateFormat();
	
	/**
	 * Fills the plate with plate plateId of plate set libraryId from the database.
	 */
	public void populatePlateFromDatabase(int libraryId, String plateId);
	
	public String getName();

}
