package com.solleren.clusterfinder.data;

import java.awt.Color;

import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * One adduct form of a compound, with its charge, oligo state and added and removed groups.
 */
public interface Adduct {

	public void setName(String name);
	
	public String getName();
	
	/**
	 * Identifier kept separate from the display name.
	 */
	public String getUniqueId();
	
	public void setUniqueId(String uniqueId);
	
	public void setCharge(int charge);
	
	public int getCharge();
	
	public Polarity getPolarity();
	
	public void setCompoundFormula(String compoundFormula);
	/**
	 * Return the molecular formula object for this adduct
	 * 
	 * @return
	 */
	public IMolecularFormula getCompoundFormula();
	/**
	 * Return the string representation of this adduct
	 * 
	 * @return
	 */
	public String getCompoundFormulaString();
	
	/**
	 * Set the oligo state of this adduct. Ex. a 2M+H state would be set to 2 and a M+H state would be set to 1
	 * TODO: Account for a 2M+3H adduct.
	 * 
	 * @param oligoState
	 */
	public void setOligoState(int oligoState);
	
	public int getOligoState();
	
	
	public void setAddedGroup(String addedGroup);
	/**
	 * Get the added group string. This is the group that is added to the parent mass/
	 * For example: 1 H +1 Na +nH +mNa
	 * m = oligo number
	 * n = charge
	 * @return
	 */
	public String getAddedGroupString();
	
	public IMolecularFormula getAddedGroup();
	
	public void setNeutralLoss(String neutralLoss);
	/**
	 * Get the neutral loss/removed group string. This is the group that is removed from the parent mass.
	 * 
	 * @return
	 */
	public String getNeutralLossString();
	
	public IMolecularFormula getNeutralLoss();
	
	/**
	 * Get the formula of all the added groups/removed groups in a flattened list
	 * @return
	 */
	public IMolecularFormula getCompleteAdductFormula();
	
	/**
	 * Gets the exact monoisotopic mass of this adduct
	 * 
	 * @return
	 */
	public double getExactMonoisotopicMass();
	
	/**
	 * For a given parent mass calculate the exact mass for this adduct
	 * @param parentMass
	 * @return
	 */
	public double[] getExactMassList(double parentMass);
	
	/**
	 * Checks whether this adduct has been selected or not
	 * 
	 * @return
	 */
	public boolean isSelected();
	
	/**
	 * Sets this adduct as selected or not selected
	 * 
	 * @param selected
	 */
	public void setSelected(boolean selected);
	
	/**
	 * Whether this adduct can form is decided by the implementation.
	 */
	public boolean isPossible();
	
	public IsotopePattern getIsotopePattern();

	public void setIsotopePattern(IsotopePattern compoundIsotopePattern);
	
	public void setColor(Color c);
	public Color getColor();
	
	public boolean isActive();
	
	public void setActive(boolean active);
	/**
	 * Get the number of carbons in this adduct
	 * @return
	 */
	public int getNumberOfCarbons();
	
	public int getDatabaseId();
	
	/**
	 * Mass shift this adduct applies to the parent mass.
	 */
	public double getMassCorrection();

}
