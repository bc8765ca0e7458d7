/*
 * Mutable pair of a plate map row's checkbox state and row number, which PlexPlateRowEditor reads
 * when editing starts and updates when editing stops.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

public class PlexPlateRow {
	/**
	 * Object to manage checkbox values for >plexPlateRow< data object
	 */
	
	private boolean isSelected;
	private int rowNum;
	
	public PlexPlateRow(boolean isSelected, int rowNum){
		this.isSelected=isSelected;
		this.rowNum=rowNum;
	}
	
	public boolean isSelected(){
		return this.isSelected;
	}
	
	public void setSelected(boolean isSelected){
		this.isSelected=isSelected;
	}
	
	public int getRowId(){
		return this.rowNum;
	}
	
	public void setRowId(int rowNum){
		this.rowNum=rowNum;
	}
	

}
