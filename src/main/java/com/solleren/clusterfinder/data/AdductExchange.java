/*
 * Pairs a leaving and a coming ChemicalModification with an enabled flag and the nominal mass
 * shift between them, which is computed once when the exchange is built; the string constructor
 * looks up both modifications by name through ChemicalModificationsManager.
 */
package com.solleren.clusterfinder.data;

import com.solleren.clusterfinder.main.ChemicalModificationsManager;

import java.io.Serializable;

/**
 * Class that represents an adduct exchange
 */
public class AdductExchange implements Serializable{

	private static final long serialVersionUID = 6458193454124604207L;
	private ChemicalModification leavingAdduct;
	private ChemicalModification comingAdduct;
	private boolean enabled;
	double massDifference;

	public AdductExchange(ChemicalModification leavingAdduct, ChemicalModification comingAdduct) {

		this.leavingAdduct = leavingAdduct;
		this.comingAdduct = comingAdduct;
		this.enabled = true;
		// Coming minus leaving nominal correction: for example, a coming correction of 23 and a
		// leaving one of 1 give +22.
		this.massDifference = this.comingAdduct.getNominalMassCorrection() - this.leavingAdduct.getNominalMassCorrection();
	}

	/**
	 * Set the adduct exchange using the adduct names
	 * 
	 * @param leavingAdduct
	 * @param comingAdduct
	 * @param active "N" disables the exchange
	 */
	public AdductExchange(String leavingAdduct, String comingAdduct, String active) {

		this.leavingAdduct = ChemicalModificationsManager.getModificationByName(leavingAdduct);
		this.comingAdduct = ChemicalModificationsManager.getModificationByName(comingAdduct);
		this.enabled = true;
		// Only the exact string "N" disables the exchange; any other value, lower-case "n"
		// included, leaves it enabled.
		if (active.equals("N")) {
			this.enabled = false;
		}
		this.massDifference = this.comingAdduct.getNominalMassCorrection() - this.leavingAdduct.getNominalMassCorrection();
	}

	public ChemicalModification getComingAdduct() {

		return comingAdduct;
	}

	public ChemicalModification getLeavingAdduct() {

		return leavingAdduct;
	}

	public double getMassDifference() {

		return massDifference;
	}

	public boolean isEnabled() {

		return enabled;
	}

	/**
	 * massDifference is not recomputed here, so it keeps the value set at construction.
	 */
	public void setComingAdduct(ChemicalModification comingAdduct) {

		this.comingAdduct = comingAdduct;

	}

	public void setEnabled(boolean enabled) {

		this.enabled = enabled;
	}

	public void setLeavingAdduct(ChemicalModification leavingAdduct) {

		this.leavingAdduct = leavingAdduct;
	}

	
}
