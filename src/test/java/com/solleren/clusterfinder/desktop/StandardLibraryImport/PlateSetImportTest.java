/*
 * Drives the library import dialog of a started desktop program against a fresh Derby database in
 * a temporary directory. startAndImport wires the core objects by hand, builds the main window on
 * the event thread, then writes a twelve-row plate file and triggers the import; the tests then
 * share the resulting plate set id. One test reads wells back from the database. One exports SDF
 * and checks the atom count of each record. One sets up a two-method sample analysis project and
 * loads a different library file for each method through the same dialog.
 */
package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.data.impl.CompoundMultiplexPlateImpl;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleProjectInformation;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryImportModule;
import com.solleren.clusterfinder.modules.msmls.LibrarySDFExportTask;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.impl.ProjectManagerImpl;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.LibraryUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library import dialog on a started program (needs a display): a plate set file imported,
 * listed by well, and exported as SDF (plate 1 holds the alkanes C1..C12 in wells A1..A12); and,
 * in a sample analysis project, a library file loaded for each method.
 */
@Tag("display")
class PlateSetImportTest {

	@TempDir
	static Path dir;

	/**
	 * Standard library id of the current project after the import, used by both plate tests to
	 * fetch the plate set.
	 */
	private static int plateSetId;

	/**
	 * Fills a private text field of the dialog by reflection, as a user would type into it; it is
	 * called on the event thread here.
	 */
	private static void setText(Object dialog, String field, String text) throws Exception {
		Field f = FileLibraryImportDialog.class.getDeclaredField(field);
		f.setAccessible(true);
		((JTextField) f.get(dialog)).setText(text);
	}

	/** What ClusterFinderCore.main does, on a new database; then the plate set file is imported. */
	@BeforeAll
	static void startAndImport() throws Exception {
		// The database is created before AdductList reads its adducts and mass differences from
		// it.
		DatabaseManager.initDatabase(dir.resolve("DSDB").toString(), "cfuser", "<db-password>", true);
		setInCore("configuration", new ClusterFinderConfiguration());
		setInCore("taskController", new TaskControllerImpl(1));
		AdductList adducts = new AdductList();
		adducts.loadAdductListFromDatabase(null);
		adducts.loadMassDiffListFromDatabase();
		setInCore("adductList", adducts);
		// The same list serves as both the major and the minor adduct list.
		setInCore("minorAdductList", adducts);
		ProjectManagerImpl projects = new ProjectManagerImpl();
		projects.initModule();
		setInCore("projectManager", projects);
		// The main window is a Swing component, so it is built and initialised on the event
		// dispatch thread, and invokeAndWait holds the setup until that is done.
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			try {
				setInCore("desktop", window);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			window.initModule();
		});

		// Header plus one row for each n from 1 to 12: plate 1, row A, column n, name "Alkane n",
		// a SMILES of n carbons and the formula CnH(2n+2); for example, n=6 gives C6H14.
		StringBuilder file = new StringBuilder("Plate\tRow\tColumn\tName\tSMILES\tFormula\tCharge\tPubChem\tSubstance\n");
		for (int n = 1; n <= 12; n++)
			file.append("1\tA\t" + n + "\tAlkane " + n + "\t" + "C".repeat(n) + "\tC" + n + "H" + (2 * n + 2) + "\t0\t" + n + "\t\n");
		File plates = Files.writeString(dir.resolve("plates.tsv"), file).toFile();
		FileLibraryImportDialog dialog = ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().getLibImporterFrame();
		SwingUtilities.invokeAndWait(() -> {
			try {
				setText(dialog, "libNametextField", "Alkanes");
				setText(dialog, "libSourceFileField", plates.getPath());
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			// Calling actionPerformed with the import command acts like pressing the button;
			// plateSetId is read right after, so the import must have set the current project's
			// library by then.
			dialog.actionPerformed(new ActionEvent(dialog, 0, FileLibraryImportDialog.IMPORT_LIBRARY_INTO_DB));
		});
		plateSetId = ClusterFinderCore.getCurrentProject().getStandardLibraryId();
	}

	@SuppressWarnings("unchecked")
	@Test
	void libraryFilesLoadedForTheMethodsOfASampleAnalysisProject() throws Exception {
		// Adds a MassSpecLibraryImportModule, keyed by its class, to ClusterFinderCore's private
		// static modules map by reflection.
		Field modules = ClusterFinderCore.class.getDeclaredField("modules");
		modules.setAccessible(true);
		((Map<Class<?>, Object>) modules.get(null)).put(MassSpecLibraryImportModule.class, new MassSpecLibraryImportModule());
		ClusterFinderProjectImpl project = new ClusterFinderProjectImpl();
		ProjectInformation info = new SimpleProjectInformation();
		info.setProjectName("Study");
		// Creates Study/Libraries and uses its parent Study as the project path; the test later
		// expects each loaded file in Libraries.
		info.setProjectPath(Files.createDirectories(dir.resolve("Study/Libraries")).getParent().toString());
		project.setProjectInformation(info);
		project.setProjectType(ProjectType.TARGETED_ANALYSIS_PROJECT);
		project.setLibraryProjectClass(LibraryProjectClass.SAMPLE_ANALYSIS);
		// One positive and one negative method, so the dialog offers one MethodField for each.
		AcquisitionMethod pos = new SimpleAcquisitionMethod("RP pos", "", Polarity.Positive, 1);
		AcquisitionMethod neg = new SimpleAcquisitionMethod("HILIC neg", "", Polarity.Negative, 2);
		project.addAcquisitionMethod(pos);
		project.addAcquisitionMethod(neg);
		ClusterFinderCore.getProjectManager().setCurrentProject(project);
		// Activation runs on the event thread and is waited for before the dialog is filled.
		SwingUtilities.invokeAndWait(() -> ClusterFinderCore.getProjectManager().activateCurrentProject());

		// Library file for the positive method: one compound, Caffeine, with an M+H peak; its
		// library_name becomes the library's name.
		File cef = Files.writeString(dir.resolve("pos.cef"), "<CEF library_name=\"Caffeine pos\"><CompoundList><Compound>"
				+ "<Location rt=\"2.0\"/><Spectrum adduct=\"M+H\"><MSDetails p=\"+\"/><MSPeaks><p x=\"195.0877\" y=\"100000\"/>"
				+ "</MSPeaks></Spectrum><Results><Molecule name=\"Caffeine\" formula=\"C8H10N4O2\"/></Results>"
				+ "</Compound></CompoundList></CEF>").toFile();
		// Tab-separated library for the negative method, with one Tryptophan row in M-H mode;
		// having no name field, it is expected to be named after the file, neg.
		File tsv = Files.writeString(dir.resolve("neg.tsv"), "Location\tPubChem\tName\tFormula\tSMILES\tMethod\tMode\tAdduct\t"
				+ "MZ\tRT\tHMDB\tKEGG\tMETLIN\n\t6305\tTryptophan\tC11H12N2O2\t\t\tNegative\tM-H\t203.0826\t3.0\t\t\t\n").toFile();
		FileLibraryImportDialog dialog = ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().getLibImporterFrame();
		// The load runs as tasks, so the test waits for the task controller to report
		// allTasksFinished, for at most a minute.
		CountDownLatch idle = new CountDownLatch(1);
		ClusterFinderCore.getTaskController().addTaskControlListener(new TaskControlListener() {
			public void numberOfWaitingTasksChanged(int n) {
			}

			public void allTasksFinished(boolean all) {
				idle.countDown();
			}
		});
		// Each MethodField in the dialog's first panel gets the file for its method: the .cef file
		// for pos and the .tsv file for the other.
		SwingUtilities.invokeAndWait(() -> {
			for (Component c : ((Container) dialog.getContentPane().getComponent(0)).getComponents())
				if (c instanceof MethodField)
					((MethodField) c).setText((((MethodField) c).getAcqMethod() == pos ? cef : tsv).getPath());
			dialog.actionPerformed(new ActionEvent(dialog, 0, FileLibraryImportDialog.IMPORT_LIBRARY));
		});
		assertTrue(idle.await(1, TimeUnit.MINUTES));
		assertEquals("Caffeine pos:Caffeine", describe(project.getCompoundLibraryForMethod(pos)));
		assertEquals("neg:Tryptophan", describe(project.getCompoundLibraryForMethod(neg)));
		assertTrue(dir.resolve("Study/Libraries/pos.cef").toFile().isFile());
		assertTrue(dir.resolve("Study/Libraries/neg.tsv").toFile().isFile());
	}

	/**
	 * Library name followed by ":" and the preferred name of each feature in library order, e.g.
	 * "neg:Tryptophan".
	 */
	private static String describe(CompoundLibrary lib) {
		StringBuilder s = new StringBuilder(lib.getLibraryName());
		for (LibraryFeature lf : lib.getFeatures())
			s.append(":" + lf.getChemicalEntity().getPreferredName());
		return s.toString();
	}

	@Test
	void importedPlateSetListsItsCompoundsByWell() {
		// The new library is expected last in getLibraryList.
		assertEquals("Alkanes", LibraryUtils.getLibraryList()[LibraryUtils.getLibraryList().length - 1].getDatasetName());
		CompoundMultiplexPlateImpl plate = new CompoundMultiplexPlateImpl();
		// Loads the first plate of the set; wells are addressed by row number and column, row 1
		// being A.
		plate.populatePlateFromDatabase(plateSetId, LibraryUtils.getPlateIdList(plateSetId)[0]);
		StringBuilder wells = new StringBuilder();
		// Samples columns 1, 6 and 11 (col += 5) rather than all twelve.
		for (int col = 1; col <= 12; col += 5) {
			ChemicalEntity ce = plate.getChemicalEntity(1, col);
			wells.append("A" + col + "=" + ce.getPreferredName() + " " + ce.getMolecularFormula() + "; ");
		}
		assertEquals("A1=Alkane 1 C1H4; A6=Alkane 6 C6H14; A11=Alkane 11 C11H24; ", wells.toString());
		// The file fills only row A, so a well in row B is null.
		assertEquals(null, plate.getChemicalEntity(2, 1));
	}

	@Test
	void sdfExportWritesOneRecordPerCompoundWithItsStructure() throws Exception {
		File sdf = dir.resolve("alkanes.sdf").toFile();
		new LibrarySDFExportTask(new StandardLibrary(plateSetId, "Alkanes"), sdf).run();
		// Each record ends with $$$$ and a line break, so twelve alkanes give twelve records.
		String[] records = Files.readString(sdf.toPath()).split("\\$\\$\\$\\$\\R");
		assertEquals(12, records.length);
		for (String record : records) {
			String[] lines = record.split("\\R");
			// Takes n from the "Alkane n" value under the record's ID field.
			int carbons = Integer.parseInt(record.replaceAll("(?s).*> <ID>\\R+Alkane (\\d+).*", "$1"));
			// The first three characters of the fourth line form the counts field; the SMILES
			// holds only carbons, so Alkane n is expected to give n.
			assertEquals(carbons, Integer.parseInt(lines[3].substring(0, 3).trim()), record); // atoms in the mol block
		}
	}
}
