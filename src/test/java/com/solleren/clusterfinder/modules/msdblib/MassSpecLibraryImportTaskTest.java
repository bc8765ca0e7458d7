/*
 * Exercises the library import and export tasks against an embedded Derby database in a temporary
 * directory shared by all tests. Set-up opens the database and puts an adduct list and a
 * configuration into ClusterFinderCore's static fields, where the tasks read them. compound and
 * cef build small CEF documents as text. content and mspContent reduce a loaded library or an MSP
 * file to one sorted string of name, adduct and m/z values, so results compare regardless of entry
 * order. One test fills a database library from CEF, reloads it, writes every export format and
 * reads the files back; the other feeds a CEF with an unreadable entry.
 */
package com.solleren.clusterfinder.modules.msdblib;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.LibraryWriter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MassSpecLibraryImportTaskTest {

	@TempDir
	static Path dir;

	/** What ClusterFinderCore.main sets up: the database, its adducts and the configuration. */
	@BeforeAll
	static void startUp() throws Exception {
		DatabaseManager.initDatabase(dir.resolve("DSDB").toString(), "cfuser", "<db-password>", true);
		AdductList adducts = new AdductList();
		// The adduct list is filled from the database just opened.
		adducts.loadAdductListFromDatabase(null);
		// Reflection writes private static fields of ClusterFinderCore; each pair names a field
		// and the value to store in it.
		for (Object[] f : new Object[][] { { "adductList", adducts }, { "configuration", new ClusterFinderConfiguration() } }) {
			Field field = ClusterFinderCore.class.getDeclaredField((String) f[0]);
			field.setAccessible(true);
			field.set(null, f[1]);
		}
	}

	private static String compound(String name, String formula, String adduct, String peaks) {
		// Every compound sits at retention time 2.5 with PubChem accession 1 and one positive MS1
		// spectrum; only name, formula, adduct and peaks vary, and the peaks string is inserted as
		// raw XML.
		return "<Compound algo=\"FindByFormula\" featureType=\"ADDUCT\"><Location m=\"0\" rt=\"2.5\"/><Results>"
				+ "<Molecule name=\"" + name + "\" formula=\"" + formula + "\" SMILES=\"\"><Database>"
				+ "<Accession db=\"PUBCHEM ID\" id=\"1\"/></Database></Molecule></Results>"
				+ "<Spectrum type=\"MS1\" adduct=\"" + adduct + "\"><MSDetails scanType=\"Scan\" p=\"+\"/><MSPeaks>" + peaks
				+ "</MSPeaks></Spectrum></Compound>";
	}

	private static File cef(String name, String... compounds) throws Exception {
		// Files.writeString returns the path written, which becomes the File the tasks take.
		return Files.writeString(dir.resolve(name), "<CEF version=\"1.0.0.0\" library_name=\"Standards\"><CompoundList>"
				+ String.join("", compounds) + "</CompoundList></CEF>").toFile();
	}

	/**
	 * Glucose has two peaks on M+H and Alanine one on M+Na, so the expected strings show both
	 * adduct names and differing peak counts.
	 */
	private static final String GLUCOSE = compound("Glucose", "C6H12O6", "M+H",
			"<p x=\"181.0707\" y=\"100000\" z=\"1\"/><p x=\"182.0741\" y=\"6500\" z=\"1\"/>");
	private static final String ALANINE = compound("Alanine", "C3H7NO2", "M+Na", "<p x=\"112.0369\" y=\"100000\" z=\"1\"/>");

	/** Compound, adduct and MS1 m/z values of every entry, sorted. */
	private static String content(CompoundLibrary lib, boolean withPeaks) {
		// A TreeSet sorts entries alphabetically and drops duplicates, giving e.g. "[Alanine M+Na
		// 112.0369, Glucose M+H 181.0707 182.0741]".
		TreeSet<String> entries = new TreeSet<>();
		for (LibraryFeature lf : lib.getFeatures()) {
			for (Adduct ad : lf.getAdducts()) {
				StringBuilder s = new StringBuilder(lf.getChemicalEntity().getPreferredName() + " " + ad.getName());
				// With withPeaks false nothing is appended, leaving only e.g. "Glucose M+H".
				for (DataPoint dp : lf.getMsForAdduct(ad).getDataPoints())
					if (withPeaks) s.append(String.format(" %.4f", dp.getMZ()));
				entries.add(s.toString());
			}
		}
		return entries.toString();
	}

	/** NAME, PRECURSORTYPE and peak m/z values of every MSP record, sorted. */
	private static String mspContent(File msp) throws Exception {
		TreeSet<String> entries = new TreeSet<>();
		// Records are separated by a blank line. The name is inserted at the front wherever its
		// line appears, while the adduct and peaks are appended in line order.
		for (String record : Files.readString(msp.toPath()).split("\n\n")) {
			StringBuilder s = new StringBuilder();
			for (String line : record.split("\n")) {
				// 6 and 15 are the lengths of the prefixes "NAME: " and "PRECURSORTYPE: ".
				if (line.startsWith("NAME: ")) s.insert(0, line.substring(6));
				if (line.startsWith("PRECURSORTYPE: ")) s.append(" " + line.substring(15));
				// A peak line is two numbers separated by one space; only its m/z is kept,
				// formatted to four decimals as in content.
				if (line.matches("[0-9.]+ [0-9.]+")) s.append(String.format(" %.4f", Double.parseDouble(line.split(" ")[0])));
			}
			entries.add(s.toString());
		}
		return entries.toString();
	}

	/**
	 * The library database editor's jobs: a new library is filled from a CEF file, loaded back from
	 * the database, exported as CEF, MSP and TSV, and the files read again give the same entries.
	 */
	@Test
	void libraryFilledFromCefIsExportedAndReadBack() throws Exception {
		// createLibrary returns the new library's id, used to fetch that library from the database
		// both for the import and for the later load.
		String libId = DatabaseUtils.createLibrary("Standards", "test", Polarity.Positive);
		MassSpecLibraryDatabaseImportTask fill = new MassSpecLibraryDatabaseImportTask(cef("in.cef", GLUCOSE, ALANINE),
				DatabaseUtils.getLibraryFromDatabaseById(libId));
		// Tasks run synchronously on the test thread, so their status and results are readable as
		// soon as run returns.
		fill.run();
		assertEquals(TaskStatus.FINISHED, fill.getStatus());
		String expected = "[Alanine M+Na 112.0369, Glucose M+H 181.0707 182.0741]";
		assertEquals(expected, content(fill.getActiveLibrary(), true));

		// A fresh load shows the entries reached the database, not only the import task's
		// in-memory library.
		MassSpecLibraryLoadFromDatabaseTask load = new MassSpecLibraryLoadFromDatabaseTask(DatabaseUtils.getLibraryFromDatabaseById(libId));
		load.run();
		LibraryFeature[] features = load.getActiveLibrary().getFeatures();
		List<File> files = new ArrayList<>();
		// One file per LibraryFormat value, in enum order. The code below treats index 0 as CEF
		// (its library must be named out.cef), index 1 as MSP (checked with mspContent) and index
		// 2 as TSV.
		for (LibraryFormat format : LibraryFormat.values()) {
			File f = dir.resolve("out." + format.getExtension()).toFile();
			new LibraryWriter(f, new CompoundFeature[0], features, false, 0, false).writeLibrary(format);
			files.add(f);
		}
		// Reads the CEF and TSV exports back in one task; the assertions expect one library per
		// file, in the order given.
		MassSpecLibraryImportTask read = new MassSpecLibraryImportTask(new File[] { files.get(0), files.get(2) }, true);
		read.run();
		CompoundLibrary[] libs = (CompoundLibrary[]) read.getCreatedObjects();
		assertEquals(expected, content(libs[0], true));
		assertEquals("out.cef", libs[0].getLibraryFileName());
		// The TSV round trip is compared without peaks.
		assertEquals("[Alanine M+Na, Glucose M+H]", content(libs[1], false));
		// The MSP export is only checked as text, never read back by a task.
		assertEquals(expected, mspContent(files.get(1)));
	}

	/** An entry that cannot be read is skipped and named in the task's error report; the others load. */
	@Test
	void brokenCefEntryIsSkippedAndReported() throws Exception {
		// The second compound names an adduct the error report calls unknown, and its peak has no
		// z attribute.
		MassSpecLibraryImportTask task = new MassSpecLibraryImportTask(
				new File[] { cef("broken.cef", GLUCOSE, compound("Mystery", "C2H6O", "M+Xx", "<p x=\"1\" y=\"1\"/>")) }, false);
		task.run();
		// One bad entry does not fail the task: it still finishes and returns the good entry.
		assertEquals(TaskStatus.FINISHED, task.getStatus());
		assertEquals("[Glucose M+H 181.0707 182.0741]", content(((CompoundLibrary[]) task.getCreatedObjects())[0], true));
		// The report counts the skipped entries per file and names each by its 1-based position
		// and compound name, so Mystery, the second compound, is "Compound 2".
		assertTrue(task.getErrorMessage().startsWith("1 entries of broken.cef could not be read"), task.getErrorMessage());
		assertTrue(task.getErrorMessage().contains("Compound 2 (Mystery): unknown adduct \"M+Xx\""), task.getErrorMessage());
	}
}
