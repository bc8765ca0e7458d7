package com.solleren.clusterfinder.data;

/**
 * How the groups of a mass difference are given: as molecular formulas or as SMILES.
 */
public enum MolMassSource {
	/**
	 * Rows reread from the database always use FORMULA.
	 */
	FORMULA, SMILES
}
