package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.data.impl.CompoundId;

import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * A compound with its formula, names, ids per source and plate location.
 */
public interface ChemicalEntity {
	
	/**
	 * Returns the molecular formula
	 * 
	 * @return string representation of the chemical entity molecular formula
	 */
	public String getMolecularFormula();
	
	/**
	 * Returns the molecular formula as a {@link IMolecularFormula} object
	 * 
	 * @return IMolecularFormula object for the molecular formula string
	 */
	public IMolecularFormula getMolecularFormulaObject();
	
	/**
	 * Sets the molecular formula
	 * 
	 * @param molecularFormula
	 */
	public void setMolecularFormula(String molecularFormula);
	
	/**
	 * Return the exact monoisotopic mass for the molecular formula of the {@link ChemicalEntity}
	 * 
	 * @return double precision value of the chemical entity monoisotopic mass calculated for the
	 * given molecular formula 
	 */
	public double getExactMass();
	
	/**
	 * Returns the preferred name of the {@link ChemicalEntity}
	 * 
	 * @return
	 */
	public String getPreferredName();
	
	public void setPreferredName(String preferredName);
	
	public CompoundId getPrimaryId();
	
	public void setPrimaryId(CompoundId id);
	
	/**
	 * Looks up the id recorded for one source among this entity's ids.
	 */
	public CompoundId getIdForSource(CompoundIdSource source);
	
	/**
	 * Builds a link from the source's base URL; sources with an empty base URL give no usable
	 * link.
	 */
	public String getUrlForSource(CompoundIdSource source);
	
	public String getSmiles();
	
	public void setSmiles(String smiles);
	
	public String[] getSynonyms();

	public CompoundId[] getIdList();

	public void addSynonym(String synonym);

	public void addId(CompoundId id);
	
	/**
	 * Row and column are stored together and returned as a pair by getPlateLocation.
	 */
	public void setPlateLocation(int row, int column);
	
	public int[] getPlateLocation();
	
	public void setPlateId(String plateId);
	
	public String getPlateId();
	
	public void setSelected(boolean selected);
	
	public boolean isSelected();
	
	public int getCharge();
	
	public void setCharge(int charge);
	
	public String getUniqueId();
	
	public void setUniqueId(String uniqueId);
	
	public void setReagentCatalogueNumber(String catalogueNumber);
	
	public String getReagentCatalogueNumber();
	
	public void setReagentCatalogueUrl(String url);
	
	public String getReagentCatalogueUrl();
	
	/**
	 * Removes the id recorded for the given source.
	 */
	public void deleteIdForSource(CompoundIdSource source);

}
