package com.solleren.clusterfinder.utils;

import org.openscience.cdk.interfaces.IIsotope;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * Helpers for molecular formula strings and formulas.
 */
public class FormulaUtils {

	/**
	 * Strips whitespace, square brackets and a trailing charge ("[H2O]+" gives "H2O"). Returns ""
	 * for null or for text that is not a plain element-count formula, such as SMILES.
	 */
	public static String sanitizeFormulaString(String formula) {
		if (formula == null)
			return "";
		// A charge after a bracket is dropped first ("[M]2+" gives "[M]"), then the brackets, then
		// a bare trailing charge ("H2O+" gives "H2O").
		String clean = formula.replaceAll("\\s", "").replaceFirst("\\]\\d*[+-]+\\d*$", "]")
				.replaceAll("[\\[\\]]", "").replaceFirst("\\d*[+-]+\\d*$", "");
		// Text starting in lower case, such as "c1ccccc1", fails and gives "".
		return clean.matches("([A-Z][a-z]?\\d*)+") ? clean : "";
	}

	/**
	 * True if the parent has at least as many atoms of every isotope as the fragment.
	 */
	public static boolean containsFragment(IMolecularFormula parent, IMolecularFormula fragment) {
		for (IIsotope iso : fragment.isotopes())
			if (parent.getIsotopeCount(iso) < fragment.getIsotopeCount(iso))
				return false;
		return true;
	}
}
