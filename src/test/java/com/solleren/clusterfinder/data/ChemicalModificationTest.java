package com.solleren.clusterfinder.data;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ChemicalModificationTest {

	/** [M+Na-2H]-: Na added, H2 removed, as the modification editor builds it. */
	@Test
	void massCorrectionFromAddedAndRemovedGroups() {
		ChemicalModification mod = new ChemicalModification("M+Na-2H", "", -1, 1, 0.0, ModificationTypeNew.ADDUCT);
		mod.setAddedGroup("Na");
		mod.setRemovedGroup("H2");
		mod.finalizeModification();
		// ion mass minus M: the negative charge adds an electron
		assertEquals(22.98976928 - 2 * 1.00782503 + 0.00054858, mod.getMassCorrection(), 1e-6);
		// Nominal masses: 23 for Na minus 2 for the two H gives 21.
		assertEquals(21.0, mod.getNominalMassCorrection(), 0.0);
		assertEquals(Polarity.Negative, mod.getPolarity());
	}
}
