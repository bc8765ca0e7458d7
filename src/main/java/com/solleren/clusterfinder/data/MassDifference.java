package com.solleren.clusterfinder.data;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.smiles.SmilesParser;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/**
 * A neutral mass difference between related features (loss or gain of a group). The groups are
 * molecular formulas, or SMILES when created from SMILES; the mass correction is the mass of the
 * added group minus that of the removed group.
 */
public class MassDifference implements Serializable {

	private static final long serialVersionUID = -2307446315796124553L;

	private String name;
	private String addedGroup;
	private String removedGroup;
	private double massCorrection;
	private boolean enabled = true;

	/**
	 * The mass is computed right away, so a group that cannot be read makes the constructor throw
	 * IllegalArgumentException.
	 */
	public MassDifference(String name, String addedGroup, String removedGroup, MolMassSource source) {
		this.name = name;
		this.addedGroup = addedGroup == null ? "" : addedGroup;
		this.removedGroup = removedGroup == null ? "" : removedGroup;
		updateMassDifferenceValue(source);
	}

	/**
	 * Reads a CHEM_MOD row (MOD_NAME) or a legacy MS_LOSS row (LOSS_NAME). The stored
	 * MASS_CORRECTION is used, unless it is missing (0) or a whole number, as the modification
	 * editor stores for non-adduct types: then the exact mass is taken from formula groups.
	 */
	public MassDifference(ResultSet rs) throws SQLException {
		// The legacy column is the default. MOD_NAME is used if any column label matches it,
		// ignoring case.
		String nameColumn = "LOSS_NAME";
		ResultSetMetaData md = rs.getMetaData();
		for (int i = 1; i <= md.getColumnCount(); i++)
			if (md.getColumnLabel(i).equalsIgnoreCase("MOD_NAME"))
				nameColumn = "MOD_NAME";
		name = rs.getString(nameColumn);
		addedGroup = rs.getString("ADDED_GROUP") == null ? "" : rs.getString("ADDED_GROUP");
		removedGroup = rs.getString("REMOVED_GROUP") == null ? "" : rs.getString("REMOVED_GROUP");
		massCorrection = rs.getDouble("MASS_CORRECTION");
		// Only exactly "N" disables the row; null enables it. ChemicalModification instead
		// requires "Y".
		enabled = !"N".equals(rs.getString("ENABLED"));
		// 0.0 and values like 18.0 both count as whole numbers and are recomputed, while 18.010565
		// is kept. If the groups do not parse as formulas, the stored whole number stays.
		if (massCorrection == Math.rint(massCorrection)) {
			try {
				updateMassDifferenceValue(MolMassSource.FORMULA);
			} catch (IllegalArgumentException e) {
				// keep the stored value
			}
		}
	}

	/**
	 * Recomputes the mass correction from the groups, read as formulas or SMILES.
	 *
	 * @throws IllegalArgumentException if a group can not be read
	 */
	public void updateMassDifferenceValue(MolMassSource source) {
		// For example, removing H2O with nothing added gives 0 - 18.010565 = -18.010565. No
		// electron term applies because the difference is neutral.
		massCorrection = groupMass(addedGroup, source) - groupMass(removedGroup, source);
	}

	/**
	 * Monoisotopic mass of a formula or SMILES; 0 for an empty group. Also the validity check of
	 * group input (AdductManipulationUtils).
	 *
	 * @throws IllegalArgumentException if the group can not be read
	 */
	public static double groupMass(String group, MolMassSource source) {
		// The group must not be null. An empty group returns 0 without parsing.
		if (group.isEmpty())
			return 0.0;
		IMolecularFormula mf;
		if (source == MolMassSource.SMILES) {
			try {
				mf = MolecularFormulaManipulator.getMolecularFormula(
						new SmilesParser(DefaultChemObjectBuilder.getInstance()).parseSmiles(group));
			} catch (InvalidSmilesException e) {
				throw new IllegalArgumentException("Invalid SMILES " + group, e);
			}
		} else
			mf = MolecularFormulaManipulator.getMolecularFormula(group, DefaultChemObjectBuilder.getInstance());
		// An empty formula is rejected the same way as a null one.
		if (mf == null || mf.getIsotopeCount() == 0)
			throw new IllegalArgumentException("Invalid formula " + group);
		for (IIsotope iso : mf.isotopes())
			if (iso.getAtomicNumber() == null || iso.getAtomicNumber() < 1)
				throw new IllegalArgumentException("Unknown element " + iso.getSymbol() + " in " + group);
		return MolecularFormulaManipulator.getMajorIsotopeMass(mf);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddedGroup() {
		return addedGroup;
	}

	public void setAddedGroup(String addedGroup) {
		// Setting a group does not recompute massCorrection; call updateMassDifferenceValue
		// afterwards.
		this.addedGroup = addedGroup;
	}

	public String getRemovedGroup() {
		return removedGroup;
	}

	public void setRemovedGroup(String removedGroup) {
		this.removedGroup = removedGroup;
	}

	public double getMassCorrection() {
		return massCorrection;
	}

	public double getAbsMassCorrection() {
		// A loss and a gain of the same group give the same value.
		return Math.abs(massCorrection);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public String toString() {
		return name;
	}
}
