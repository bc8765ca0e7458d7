package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.data.MolMassSource;

import org.junit.jupiter.api.Test;

class AdductManipulationUtilsTest {

	/** "Q" is no element: CDK parses it as a pseudo atom without complaint, the editor must refuse it. */
	@Test
	void malformedFormulaIsRefused() {
		// Both calls differ only in the formula, so the refusal comes from the unknown symbol Q
		// alone.
		assertFalse(AdductManipulationUtils.verifyMassDifference("Water loss", "", "H2Q", false, false, MolMassSource.FORMULA));
		assertTrue(AdductManipulationUtils.verifyMassDifference("Water loss", "", "H2O", false, false, MolMassSource.FORMULA));
	}
}
