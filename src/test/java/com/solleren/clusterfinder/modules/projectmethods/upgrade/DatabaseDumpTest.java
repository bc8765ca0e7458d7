/*
 * Starts ClusterFinderCore on a new database, creates two negative libraries and imports a
 * one-compound CEF file into one of them. It then records a sorted text form of every library. The
 * dump is written through the task controller, a second empty database is started, the dump is
 * loaded into it, and the text must come back identical. A separate test round-trips a
 * DecimalFormat through XStream set up with XStreamUtils.configureForJava25.
 */
package com.solleren.clusterfinder.modules.projectmethods.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.DataPoint;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.chmod.ChemModEditorDialog;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryDatabaseImportTask;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.XStreamUtils;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunLimitedUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.xml.StaxDriver;

import java.io.File;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DecimalFormat;
import java.util.TreeSet;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library database editor's dump export and import: libraries written to a dump and read into
 * a fresh database come back the same. Needs a display (the modifications editor is refreshed).
 */
@Tag("display")
class DatabaseDumpTest {

	@TempDir
	Path dir;

	/** What ClusterFinderCore.main sets up on a (new) database. */
	private void startOn(String db) throws Exception {
		// Opens or creates the named database, then loads its adducts into the core before the
		// acquisition methods.
		DatabaseManager.initDatabase(dir.resolve(db).toString(), "cfuser", "<db-password>", true);
		AdductList adducts = new AdductList();
		adducts.loadAdductListFromDatabase(null);
		setInCore("adductList", adducts);
		ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
	}

	/**
	 * The listener records only the FINISHED and ERROR events. It is added before addTask, so an
	 * early end is not lost.
	 */
	private static TaskStatus runToEnd(AbstractTask task) throws Exception {
		BlockingQueue<TaskStatus> end = new ArrayBlockingQueue<>(5);
		task.addTaskListener(e -> {
			if (e.getStatus() == TaskStatus.FINISHED || e.getStatus() == TaskStatus.ERROR) end.add(e.getStatus());
		});
		ClusterFinderCore.getTaskController().addTask(task);
		// poll returns null after two minutes, which makes the caller's assertEquals fail.
		return end.poll(2, TimeUnit.MINUTES);
	}

	/** Every library with its entries, adducts and MS1 peaks, as read by the library editor. */
	private static String libraries() throws Exception {
		// The TreeSet sorts the lines, so database order does not matter; its toString gives
		// "[line, line]", or "[]" when there are no features.
		TreeSet<String> all = new TreeSet<>();
		for (DatabaseLibrary lib : DatabaseUtils.getCompleteLibraryList()) {
			// Each library is fully loaded by running the load task here on the test thread.
			MassSpecLibraryLoadFromDatabaseTask load = new MassSpecLibraryLoadFromDatabaseTask(lib);
			load.run();
			for (LibraryFeature lf : load.getActiveLibrary().getFeatures())
				for (Adduct ad : lf.getAdducts()) {
					StringBuilder s = new StringBuilder(lib.getLibraryName() + " " + lib.getPolarity() + ": "
							+ lf.getChemicalEntity().getPreferredName() + " " + ad.getName());
					// Peaks are written as m/z/intensity with Double.toString, for example
					// 179.0561/100000.0.
					for (DataPoint dp : lf.getMsForAdduct(ad).getDataPoints()) s.append(" " + dp.getMZ() + "/" + dp.getIntensity());
					all.add(s.toString());
				}
		}
		return all.toString();
	}

	@Test
	void dumpImportedIntoFreshDatabaseGivesTheSameLibraries() throws Exception {
		setInCore("configuration", new ClusterFinderConfiguration());
		setInCore("taskController", new TaskControllerImpl(2));
		startOn("DSDB");
		// The modifications editor is created on the event thread and stored in MainWindow's
		// static field, because the dump tasks refresh it.
		SwingUtilities.invokeAndWait(() -> MainWindow.chemModEditorDialog = new ChemModEditorDialog());
		File cef = Files.writeString(dir.resolve("lib.cef"), "<CEF><CompoundList><Compound featureType=\"ADDUCT\"><Location rt=\"2.5\"/>"
				+ "<Results><Molecule name=\"Glucose\" formula=\"C6H12O6\" SMILES=\"\"/></Results><Spectrum type=\"MS1\" adduct=\"M-H\">"
				+ "<MSDetails p=\"-\"/><MSPeaks><p x=\"179.0561\" y=\"100000\"/><p x=\"180.0595\" y=\"6500\"/></MSPeaks></Spectrum>"
				+ "</Compound></CompoundList></CEF>").toFile();
		for (String name : new String[] { "Sugars", "Empty" }) {
			String id = DatabaseUtils.createLibrary(name, "test", Polarity.Negative);
			if (name.equals("Sugars")) new MassSpecLibraryDatabaseImportTask(cef, DatabaseUtils.getLibraryFromDatabaseById(id)).run();
		}
		String before = libraries();
		assertEquals("[Sugars Negative: Glucose M-H 179.0561/100000.0 180.0595/6500.0]", before);

		File dump = dir.resolve("CFDatabaseDump.cfdump").toFile();
		assertEquals(TaskStatus.FINISHED, runToEnd(new DatabaseUpgradeSaveTask(dump)));

		// The second database must show no libraries before the load, otherwise the final
		// comparison would prove nothing.
		startOn("fresh");
		assertEquals("[]", libraries());
		assertEquals(TaskStatus.FINISHED, runToEnd(new DatabaseUpgradeLoadTask(dump)));
		assertEquals(before, libraries());
		// The count of two includes the empty library, which the text comparison cannot show.
		assertEquals(2, DatabaseUtils.getCompleteLibraryList().length);
	}

	/** A number format in a dump, as the features' retention time format, keeps its exponent and rounding. */
	@Test
	void numberFormatsKeepTheirExponentAndRounding() {
		// XStream set up the way the dump is, through the same utility call.
		XStream dump = new XStream(new SunLimitedUnsafeReflectionProvider(), new StaxDriver());
		XStreamUtils.configureForJava25(dump);
		DecimalFormat format = new DecimalFormat("0.0E0");
		format.setRoundingMode(RoundingMode.DOWN);
		DecimalFormat read = (DecimalFormat) dump.fromXML(dump.toXML(format));
		// 129000 formatted as "0.0E0" with DOWN rounding is 1.2E5, where HALF_EVEN would give
		// 1.3E5, so a lost rounding mode shows up here.
		assertEquals(format.format(129000), read.format(129000));
	}
}
