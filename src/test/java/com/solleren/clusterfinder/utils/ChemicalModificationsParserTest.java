package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.main.ChemicalModificationsManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChemicalModificationsParserTest {

	@TempDir
	Path dir;

	private static String dump(ChemicalModification m) {
		return String.join("|", m.getName(), m.getDescription(), "" + m.getCharge(), "" + m.getOligomericState(),
				m.getAddedGroup(), m.getRemovedGroup(), m.getModificationType().getName(), "" + m.getMassCorrection(),
				m.getPolarity().name(), "" + m.isEnabled());
	}

	@Test
	void exportedFileImportsToTheSameList() throws Exception {
		ChemicalModification adduct = new ChemicalModification("M+Na", "Sodium adduct", 1, 1, ModificationTypeNew.ADDUCT);
		adduct.setAddedGroup("Na");
		adduct.finalizeModification();
		ChemicalModification loss = new ChemicalModification("-H2O", "", 0, 1, -18.0, ModificationTypeNew.LOSS);
		loss.setRemovedGroup("H2O");
		loss.setEnabled(false);
		TreeSet<ChemicalModification> mods = new TreeSet<>(List.of(adduct, loss));
		Field cache = ChemicalModificationsManager.class.getDeclaredField("chemicalModifications");
		cache.setAccessible(true);
		cache.set(null, mods);

		File file = dir.resolve("mods.tsv").toFile();
		ChemicalModificationsParser.writeChemicalModificationsToFile(file);
		cache.set(null, null);
		List<ChemicalModification> read = new ArrayList<>(ChemicalModificationsParser.parseChemicalModificationsFile(file));

		assertEquals(mods.stream().map(m -> dump(m)).collect(Collectors.toList()),
				read.stream().map(m -> dump(m)).collect(Collectors.toList()));
	}

	@Test
	void fileWithUnknownCategoryIsRefused() throws Exception {
		File file = dir.resolve("bad.tsv").toFile();
		Files.writeString(file.toPath(), "M+H\t\t1\t1\tH\t\tNOT_A_TYPE\t1.007\tPOS\tY\n");
		assertThrows(IOException.class, () -> ChemicalModificationsParser.parseChemicalModificationsFile(file));
	}
}
