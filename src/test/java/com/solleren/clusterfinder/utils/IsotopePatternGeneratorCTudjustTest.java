/*
 * Computes isotope patterns for protonated glucose with two generators and checks peak masses and
 * relative intensities, with the top peak at 1. intensityAt finds a peak by mass within 1e-4 and
 * returns 0 when none is there. That 0 is how the enriched test shows a species fell below the
 * cut-off.
 */
package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.solleren.clusterfinder.modules.chemiinformatics.IroaIsotopePatternGenerator;

import org.junit.jupiter.api.Test;
import org.openscience.cdk.DefaultChemObjectBuilder;
import org.openscience.cdk.formula.IsotopeContainer;
import org.openscience.cdk.formula.IsotopePattern;
import org.openscience.cdk.interfaces.IMolecularFormula;
import org.openscience.cdk.tools.manipulator.MolecularFormulaManipulator;

/** Glucose as [M+H]+ (C6H13O6, charge 1), built the way AdductImpl builds adduct formulas. */
class IsotopePatternGeneratorCTudjustTest {

	private static final double MONO_MZ = 181.070665; // 181.071213 - electron
	/**
	 * Adding k times this shift to the monoisotopic mass locates the peak with k heavier carbons,
	 * as the tests do for k = 1, 5 and 6.
	 */
	private static final double C13_SHIFT = 1.003355;

	private static IMolecularFormula glucoseMH() {
		IMolecularFormula f = MolecularFormulaManipulator.getMajorIsotopeMolecularFormula("C6H13O6",
				DefaultChemObjectBuilder.getInstance());
		f.setCharge(1);
		return f;
	}

	private static double intensityAt(IsotopePattern p, double mz) {
		for (IsotopeContainer c : p.getIsotopes())
			if (Math.abs(c.getMass() - mz) < 1e-4)
				return c.getIntensity();
		return 0.0;
	}

	@Test
	void naturalAbundance() {
		IsotopePattern p = new IroaIsotopePatternGenerator(0.001, 1.07).getIsotopes(glucoseMH(), 1);
		assertEquals(MONO_MZ, p.getMonoIsotope().getMass(), 1e-5);
		assertEquals(1.0, p.getMonoIsotope().getIntensity(), 1e-9);
		// The expected ratio 6*1.07/98.93 is about 0.0649, scaling with the six carbons in the
		// formula.
		assertEquals(6 * 1.07 / 98.93, intensityAt(p, MONO_MZ + C13_SHIFT), 1e-4);
	}

	@Test
	void carbon13Enriched95Percent() {
		IsotopePattern p = new IsotopePatternGeneratorCTudjust(0.001, 95).getIsotopes(glucoseMH());
		assertEquals(1.0, intensityAt(p, MONO_MZ + 6 * C13_SHIFT), 1e-9);
		// At 95 % enrichment the all-13C species is the tallest and gets 1.0, as the line above
		// checks; one 12C among six carbons gives 6*5/95, about 0.316, relative to it.
		assertEquals(6 * 5.0 / 95.0, intensityAt(p, MONO_MZ + 5 * C13_SHIFT), 1e-4);
		// the all-12C species (about 2e-8 relative) is below the cut-off
		assertEquals(0.0, intensityAt(p, MONO_MZ), 0.0);
	}
}
