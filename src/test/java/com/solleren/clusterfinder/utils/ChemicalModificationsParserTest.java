/*
 * Checks the tab-separated export and import of chemical modifications against a database created
 * in a temporary directory once for the class. The round-trip test compares the database list with
 * the parsed file through dump, field by field as text rather than with equals. The adduct test
 * exports after each editor change to show that the file follows the database. The last test
 * expects an unknown modification type to make parsing throw IOException.
 */
package com.solleren.clusterfinder.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalModification;
import com.solleren.clusterfinder.data.ModificationTypeNew;
import com.solleren.clusterfinder.data.impl.AdductImpl;
import com.solleren.clusterfinder.database.ChemicalModificationDatabaseUtils;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ChemicalModificationsManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChemicalModificationsParserTest {

	@TempDir
	static Path dbDir;

	@TempDir
	Path dir;

	/**
	 * Joins the compared fields with '|' into one string; a null description becomes empty text,
	 * so null and "" dump alike.
	 */
	private static String dump(ChemicalModification m) {
		return String.join("|", m.getName(), m.getDescription() == null ? "" : m.getDescription(), "" + m.getCharge(), "" + m.getOligomericState(),
				m.getAddedGroup(), m.getRemovedGroup(), m.getModificationType().getName(), "" + m.getMassCorrection(),
				m.getPolarity().name(), "" + m.isEnabled());
	}

	/** A database from the shipped schema, as at start-up. */
	@BeforeAll
	static void openDatabase() throws Exception {
		// The directory is static and the database is opened before any test runs, so all tests
		// share one database and one test's changes are visible to the next.
		DatabaseManager.initDatabase(dbDir.resolve("DSDB").toString(), "cfuser", "<db-password>", true);
	}

	@Test
	void exportedFileImportsToTheSameList() throws Exception {
		// A disabled loss with a removed group, so the round trip also covers the enabled flag and
		// the removed-group field.
		ChemicalModification loss = new ChemicalModification("-H2O", "Water loss", 0, 1, -18.0, ModificationTypeNew.LOSS);
		loss.setRemovedGroup("H2O");
		loss.setEnabled(false);
		ChemicalModificationDatabaseUtils.addNewChemicalModification(loss);
		File file = dir.resolve("mods.tsv").toFile();
		ChemicalModificationsParser.writeChemicalModificationsToFile(file);
		List<ChemicalModification> read = new ArrayList<>(ChemicalModificationsParser.parseChemicalModificationsFile(file));

		// Both lists are compared element by element, so the file must list the modifications in
		// the same order the database returns them.
		assertEquals(ChemicalModificationDatabaseUtils.loadChemicalModificationsFromDatabase().stream().map(m -> dump(m))
				.collect(Collectors.toList()), read.stream().map(m -> dump(m)).collect(Collectors.toList()));
	}

	@Test
	void exportFollowsAdductsAddedAndDeletedInTheAdductListEditor() throws Exception {
		ChemicalModificationsManager.getAllModifications(); // the cache is read before the editor changes the database
		AdductList adducts = new AdductList();
		Adduct lithium = new AdductImpl("M+Li", "Li", "", 1, 1);
		File file = dir.resolve("adducts.tsv").toFile();

		adducts.addNewAdductToDatabase(lithium);
		ChemicalModificationsParser.writeChemicalModificationsToFile(file);
		// Matching "\nM+Li\t" needs the name right after a line break and followed by a tab, so it
		// cannot match text inside another entry.
		assertTrue(Files.readString(file.toPath()).contains("\nM+Li\t"));

		adducts.deleteAdductFromDatabase(lithium);
		ChemicalModificationsParser.writeChemicalModificationsToFile(file);
		assertFalse(Files.readString(file.toPath()).contains("\nM+Li\t"));
	}

	@Test
	void fileWithUnknownCategoryIsRefused() throws Exception {
		File file = dir.resolve("bad.tsv").toFile();
		// A single row whose seventh tab-separated field is NOT_A_TYPE; the whole parse is
		// expected to fail with IOException rather than skip the row.
		Files.writeString(file.toPath(), "M+H\t\t1\t1\tH\t\tNOT_A_TYPE\t1.007\tPOS\tY\n");
		assertThrows(IOException.class, () -> ChemicalModificationsParser.parseChemicalModificationsFile(file));
	}
}
