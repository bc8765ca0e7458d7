package com.solleren.clusterfinder.data;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * A chemical modification (adduct, loss, repeat, composite or exchange) as stored in
 * CLUSTERFINDER.CHEM_MOD: added and removed groups as formula strings (never null), charge,
 * oligomeric state and mass correction. Polarity follows the sign of the charge. Equality,
 * hashing and natural order use the name alone.
 */
public class ChemicalModification implements Comparable<ChemicalModification>, Serializable {

	private static final long serialVersionUID = 2938475610293847561L;

	/**
	 * Electron mass in u. It is subtracted once per positive charge so the correction gives the
	 * ion mass, not the neutral group mass.
	 */
	private static final double ELECTRON_MASS = 5.4857990943e-4;

	private String name;
	private String description;
	private int charge;
	private int oligomericState;
	/**
	 * Groups start as "" and the setters turn null into "", so groupMass can call isEmpty()
	 * without a null check.
	 */
	private String addedGroup = "";
	private String removedGroup = "";
	private double massCorrection;
	private ModificationTypeNew modificationType;
	private boolean enabled = true;

	public ChemicalModification(String name, String description, int charge, int oligomericState,
			double massCorrection, ModificationTypeNew type) {
		this.name = name;
		this.description = description;
		this.charge = charge;
		this.oligomericState = oligomericState;
		this.massCorrection = massCorrection;
		this.modificationType = type;
	}

	public ChemicalModification(String name, String description, int charge, int oligomericState,
			ModificationTypeNew type) {
		this(name, description, charge, oligomericState, 0.0, type);
	}

	/**
	 * Reads a CHEM_MOD row; the stored MASS_CORRECTION is kept as it is and POLARITY is implied by
	 * CHARGE.
	 */
	public ChemicalModification(ResultSet rs) throws SQLException {
		// The XM column holds the oligomeric state. A CATEGORY that matches no type leaves
		// modificationType null.
		this(rs.getString("MOD_NAME"), rs.getString("MOD_DESCRIPTION"), rs.getInt("CHARGE"), rs.getInt("XM"),
				rs.getDouble("MASS_CORRECTION"), ModificationTypeNew.getTypeByName(rs.getString("CATEGORY")));
		setAddedGroup(rs.getString("ADDED_GROUP"));
		setRemovedGroup(rs.getString("REMOVED_GROUP"));
		// Only exactly "Y" enables the row. A null or any other value disables it, overriding the
		// field's default of true.
		enabled = "Y".equals(rs.getString("ENABLED"));
	}

	/**
	 * Recomputes the derived values after the fields were edited: the mass correction is
	 * calculateMassCorrectionFromAddedRemovedGroups(). Groups that are no formula (e.g.
	 * SMILES of a mass difference) leave the mass correction as it was.
	 */
	public void finalizeModification() {
		try {
			massCorrection = calculateMassCorrectionFromAddedRemovedGroups();
		} catch (IllegalArgumentException e) {
			// keep the stored value
		}
	}

	/**
	 * Mass of the ion minus M: monoisotopic mass of the added group minus that of the removed
	 * group, less one electron mass per positive charge (plus one per negative charge), e.g. M+H
	 * gives 1.007276.
	 */
	public double calculateMassCorrectionFromAddedRemovedGroups() {
		// For example, Na with charge 1 and no removed group gives 22.989770 - 0.000549 =
		// 22.989221. A charge of -1 adds one electron mass instead.
		return groupMass(addedGroup, false) - groupMass(removedGroup, false) - charge * ELECTRON_MASS;
	}

	/** Integer (nominal) mass of the added group minus that of the removed group, e.g. Na - H = 22. */
	public double getNominalMassCorrection() {
		return groupMass(addedGroup, true) - groupMass(removedGroup, true);
	}

	/**
	 * An empty group is 0 and is never parsed. A null parse result becomes
	 * IllegalArgumentException, which finalizeModification catches.
	 */
	private static double groupMass(String group, boolean nominal) {
		if (group.isEmpty())
			return 0.0;
		IMolecularFormula mf = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula(group,
				DefaultChemObjectBuilder.getInstance());
		if (mf == null)
			throw new IllegalArgumentException("Invalid formula " + group);
		if (!nominal)
			return MolecularFormulaManipulator.getMajorIsotopeMass(mf);
		double mass = 0;
		// The nominal mass is the mass number times the count of each major isotope, e.g. NH4 = 14
		// + 4 * 1 = 18. An isotope with no mass number adds 0.
		for (IIsotope iso : mf.isotopes())
			mass += (iso.getMassNumber() == null ? 0 : iso.getMassNumber()) * mf.getIsotopeCount(iso);
		return mass;
	}

	public Polarity getPolarity() {
		// A charge of zero gives All, never Neutral.
		if (charge > 0)
			return Polarity.Positive;
		if (charge < 0)
			return Polarity.Negative;
		return Polarity.All;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCharge() {
		return charge;
	}

	public void setCharge(int charge) {
		this.charge = charge;
	}

	public int getOligomericState() {
		return oligomericState;
	}

	public void setOligomericState(int oligomericState) {
		this.oligomericState = oligomericState;
	}

	public String getAddedGroup() {
		return addedGroup;
	}

	public void setAddedGroup(String addedGroup) {
		this.addedGroup = addedGroup == null ? "" : addedGroup;
	}

	public String getRemovedGroup() {
		return removedGroup;
	}

	public void setRemovedGroup(String removedGroup) {
		this.removedGroup = removedGroup == null ? "" : removedGroup;
	}

	public double getMassCorrection() {
		return massCorrection;
	}

	public void setMassCorrection(double massCorrection) {
		this.massCorrection = massCorrection;
	}

	public ModificationTypeNew getModificationType() {
		return modificationType;
	}

	public void setModificationType(ModificationTypeNew modificationType) {
		this.modificationType = modificationType;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public int compareTo(ChemicalModification other) {
		// Ordering, equals and hashCode use only the name, which must be non-null. Two
		// modifications with the same name but different groups count as equal, so a set keeps one
		// of them.
		return name.compareTo(other.name);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof ChemicalModification && name.equals(((ChemicalModification) obj).name);
	}

	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
