package com.solleren.clusterfinder.utils;

import com.solleren.clusterfinder.modules.chemiinformatics.IroaIsotopePatternGenerator;

import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IMolecularFormula;

/**
 * Isotope pattern generator with adjustable 13C percentage, charged by the formula's own charge.
 * Its masses are those of the ion, not divided by the charge: the MS calculator's table and chart
 * divide them.
 */
public class IsotopePatternGeneratorCTudjust extends IroaIsotopePatternGenerator {

	public IsotopePatternGeneratorCTudjust(double minAbundance, double c13Percent) {
		super(minAbundance, c13Percent);
	}

	public IsotopePattern getIsotopes(IMolecularFormula formula) {
		// The charge comes from the formula, so it must be set on the formula before the call.
		return getIsotopes(formula, formula.getCharge(), false);
	}
}
