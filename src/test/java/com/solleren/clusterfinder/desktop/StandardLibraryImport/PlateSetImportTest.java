package com.solleren.clusterfinder.desktop.StandardLibraryImport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.data.impl.CompoundMultiplexPlateImpl;
import com.solleren.clusterfinder.database.DatabaseManager;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductList;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msmls.LibrarySDFExportTask;
import com.solleren.clusterfinder.project.impl.ProjectManagerImpl;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.LibraryUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The MLS plate set jobs on a started program (needs a display): a plate set file imported with
 * the library import dialog, listed by well, and exported as SDF. Plate 1 holds the alkanes
 * C1..C12 in wells A1..A12.
 */
@Tag("display")
class PlateSetImportTest {

	@TempDir
	static Path dir;

	private static int plateSetId;

	private static void setText(Object dialog, String field, String text) throws Exception {
		Field f = FileLibraryImportDialog.class.getDeclaredField(field);
		f.setAccessible(true);
		((JTextField) f.get(dialog)).setText(text);
	}

	/** What ClusterFinderCore.main does, on a new database; then the plate set file is imported. */
	@BeforeAll
	static void startAndImport() throws Exception {
		DatabaseManager.initDatabase(dir.resolve("DSDB").toString(), "cfuser", "<db-password>", true);
		setInCore("configuration", new ClusterFinderConfiguration());
		setInCore("taskController", new TaskControllerImpl(1));
		AdductList adducts = new AdductList();
		adducts.loadAdductListFromDatabase(null);
		adducts.loadMassDiffListFromDatabase();
		setInCore("adductList", adducts);
		setInCore("minorAdductList", adducts);
		ProjectManagerImpl projects = new ProjectManagerImpl();
		projects.initModule();
		setInCore("projectManager", projects);
		SwingUtilities.invokeAndWait(() -> {
			MainWindow window = new MainWindow();
			try {
				setInCore("desktop", window);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			window.initModule();
		});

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
			dialog.actionPerformed(new ActionEvent(dialog, 0, FileLibraryImportDialog.IMPORT_LIBRARY_INTO_DB));
		});
		plateSetId = ClusterFinderCore.getCurrentProject().getStandardLibraryId();
	}

	@Test
	void importedPlateSetListsItsCompoundsByWell() {
		assertEquals("Alkanes", LibraryUtils.getLibraryList()[LibraryUtils.getLibraryList().length - 1].getDatasetName());
		CompoundMultiplexPlateImpl plate = new CompoundMultiplexPlateImpl();
		plate.populatePlateFromDatabase(plateSetId, LibraryUtils.getPlateIdList(plateSetId)[0]);
		StringBuilder wells = new StringBuilder();
		for (int col = 1; col <= 12; col += 5) {
			ChemicalEntity ce = plate.getChemicalEntity(1, col);
			wells.append("A" + col + "=" + ce.getPreferredName() + " " + ce.getMolecularFormula() + "; ");
		}
		assertEquals("A1=Alkane 1 C1H4; A6=Alkane 6 C6H14; A11=Alkane 11 C11H24; ", wells.toString());
		assertEquals(null, plate.getChemicalEntity(2, 1));
	}

	@Test
	void sdfExportWritesOneRecordPerCompoundWithItsStructure() throws Exception {
		File sdf = dir.resolve("alkanes.sdf").toFile();
		new LibrarySDFExportTask(new StandardLibrary(plateSetId, "Alkanes"), sdf).run();
		String[] records = Files.readString(sdf.toPath()).split("\\$\\$\\$\\$\\R");
		assertEquals(12, records.length);
		for (String record : records) {
			String[] lines = record.split("\\R");
			int carbons = Integer.parseInt(record.replaceAll("(?s).*> <ID>\\R+Alkane (\\d+).*", "$1"));
			assertEquals(carbons, Integer.parseInt(lines[3].substring(0, 3).trim()), record); // atoms in the mol block
		}
	}
}
