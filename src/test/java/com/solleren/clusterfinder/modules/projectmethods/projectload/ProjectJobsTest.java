/*
 * Before each test, resets ClusterFinderCore with a new configuration, a task controller, a
 * freshly initialised project manager and the two project load modules. Each test builds a project
 * with NewProjectTask in a temporary folder and may add a raw file, a file-kept library or a
 * chromatogram. It then saves with ProjectSaveTask, initialises the manager again and opens the
 * project file, waiting until the task controller reports all tasks finished. Results are compared
 * through the describe string or through specific values. Display-tagged tests drive dialogs found
 * among the open windows or reached through private fields by reflection.
 */
package com.solleren.clusterfinder.modules.projectmethods.projectload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.solleren.clusterfinder.modules.msmls.MsMlsTestData.setInCore;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.CompoundLibraryImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleProjectInformation;
import com.solleren.clusterfinder.desktop.acqmeth.MethodDefinitionDialog;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.PlexDesignerPanel;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.desktop.projectdetails.ProjectDefinitionDialogue;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.main.ClusterFinderConfiguration;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.projectmethods.projectsave.ProjectSaveTask;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.impl.ProjectManagerImpl;
import com.solleren.clusterfinder.project.impl.RawDataFileImpl;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.Range;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New project, save and open, details and method edits and a failed open, with ClusterFinderCore wired as main() does. */
class ProjectJobsTest {

	/**
	 * An instance field, so each test gets its own folder and its own Study project.
	 */
	@TempDir
	Path dir;
	/**
	 * JUnit creates a new test instance for each test method by default, so each test gets a new
	 * manager.
	 */
	private ProjectManagerImpl manager = new ProjectManagerImpl();

	@SuppressWarnings("unchecked")
	@BeforeEach
	void startCore() throws Exception {
		// ClusterFinderCore holds static state, so it is replaced at the start of every test to
		// keep earlier tests from leaking into later ones.
		setInCore("configuration", new ClusterFinderConfiguration());
		setInCore("taskController", new TaskControllerImpl(2));
		manager.initModule();
		setInCore("projectManager", manager);
		// The private static modules map is keyed by class; put replaces any load module left by
		// an earlier test.
		Field f = ClusterFinderCore.class.getDeclaredField("modules");
		f.setAccessible(true);
		((Map<Class<?>, Object>) f.get(null)).put(ProjectLoadModule.class, new ProjectLoadModule());
		((Map<Class<?>, Object>) f.get(null)).put(StoredFileLoadModule.class, new StoredFileLoadModule());
	}

	/** What SetupWizardDialog hands to NewProjectTask for a sample analysis: name, folder, file, a method, a sample. */
	private ClusterFinderProjectImpl createWithWizardTask() throws Exception {
		ClusterFinderProjectImpl definition = new ClusterFinderProjectImpl();
		ProjectInformation info = new SimpleProjectInformation();
		info.setProjectName("Study");
		info.setProjectDescription("first");
		// The project path and the project file both point into the same Study folder, which
		// NewProjectTask fills with its subfolders.
		info.setProjectPath(dir.resolve("Study").toString());
		info.setProjectFile(dir.resolve("Study/Study.cfp").toFile());
		definition.setProjectInformation(info);
		definition.setProjectType(ProjectType.TARGETED_ANALYSIS_PROJECT);
		definition.setLibraryProjectClass(LibraryProjectClass.SAMPLE_ANALYSIS);
		// The method starts with negative polarity, which the cancelled-edit test checks is still
		// in place afterwards.
		definition.addAcquisitionMethod(new SimpleAcquisitionMethod("HILIC neg", "", Polarity.Negative, 1));
		definition.getExperimentDesign().addSample(new ExperimentalSampleImpl("S1", "mix 1"));
		NewProjectTask task = new NewProjectTask(definition);
		// task.run executes here on the test thread; the save that it queues runs on the task
		// controller, and runToIdle waits for that save.
		runToIdle(task::run); // it ends when its save of the project file has finished
		assertEquals(TaskStatus.FINISHED, task.getStatus());
		manager.setCurrentProject(task.getCurrentProject());
		return task.getCurrentProject();
	}

	/**
	 * The TreeSet puts methods in their natural order, so the order in which the project returns
	 * them does not change the text. Each method is followed by its files as id=name, then each
	 * sample by its data file ids, all joined by "|". A new Study project starts
	 * "Study|first|HILIC neg:", which is why editedDetailsAreSaved splits on "|HILIC".
	 */
	private static String describe(ClusterFinderProject p) {
		StringBuilder s = new StringBuilder(p.getProjectInformation().getProjectName() + "|"
				+ p.getProjectInformation().getProjectDescription());
		for (AcquisitionMethod am : new TreeSet<AcquisitionMethod>(p.getAcquisitionMethods())) {
			s.append("|" + am.getMethodName() + ":");
			for (RawDataFile df : p.getFilesForMethod(am))
				s.append(df.getFileId() + "=" + df.getName() + " ");
		}
		for (ExperimentalSample es : p.getExperimentDesign().getAllSamples())
			s.append("|" + es.getSampleName() + es.getDataFileIDs());
		return s.toString();
	}

	/** Runs the action and waits until the task controller has run all it queued. */
	private static void runToIdle(Runnable action) throws Exception {
		// The latch opens at the first allTasksFinished call, whatever its flag says.
		CountDownLatch idle = new CountDownLatch(1);
		TaskControlListener l = new TaskControlListener() {
			public void numberOfWaitingTasksChanged(int n) {
			}

			public void allTasksFinished(boolean all) {
				idle.countDown();
			}
		};
		// The listener is registered before the action runs, so a task that finishes at once is
		// still noticed.
		ClusterFinderCore.getTaskController().addTaskControlListener(l);
		action.run();
		// Fails after two minutes instead of hanging the build.
		assertTrue(idle.await(2, TimeUnit.MINUTES));
		ClusterFinderCore.getTaskController().removeTaskControlListener(l);
	}

	private ClusterFinderProject open(File projectFile) throws Exception {
		// The load leaves the opened project as the core's current project, and the method reads
		// it from there.
		runToIdle(() -> manager.loadStorableProjectFromFile(projectFile));
		return ClusterFinderCore.getCurrentProject();
	}

	/** A raw file in RawData, added to the project and its sample. */
	private RawDataFile addRawFile(ClusterFinderProjectImpl project) throws Exception {
		// A CSV raw file with two spectrum rows, which the saved-project test reads back as two
		// scan numbers.
		Files.writeString(dir.resolve("Study/RawData/F1.csv"), "File Name,g.d\nNumber of Spectra,2\n[Spectra]\n"
				+ "1.5,1,x,y,-,z,2,100,10,200,20\n1.6,2,x,y,-,z,1,\n50,5\n");
		// File id F1.csv, display name sample1.csv, attached to the project's first acquisition
		// method and then linked to the first sample.
		RawDataFileImpl df = new RawDataFileImpl("F1.csv", "sample1.csv", dir.resolve("Study").toString(),
				project.getAcquisitionMethods().iterator().next());
		project.addFileToProject(df);
		project.getExperimentDesign().getAllSamples()[0].addDataFile(df);
		return df;
	}

	@Test
	void newProjectTaskCreatesTheFolderLayoutAndProjectFile() throws Exception {
		ClusterFinderProjectImpl project = createWithWizardTask();
		for (String sub : new String[] { "RawData", "Libraries", "Preferences", "Results" })
			assertTrue(dir.resolve("Study").resolve(sub).toFile().isDirectory(), sub);
		assertTrue(dir.resolve("Study/Study.cfp").toFile().isFile());
		// The preferences file is named after the method name with its space removed: "HILIC neg"
		// becomes HILICneg_PREFERENCES.xml.
		assertTrue(dir.resolve("Study/Preferences/HILICneg_PREFERENCES.xml").toFile().isFile());
		// the project file is written, so the new project opens before any Save
		String created = describe(project);
		// The manager is initialised again before each open, so the comparison rests on what was
		// read back from the project file.
		manager.initModule();
		assertEquals(created, describe(open(project.getProjectFile())));
	}

	@Test
	void savedProjectOpensWithTheSameNameMethodsSamplesAndFiles() throws Exception {
		ClusterFinderProjectImpl project = createWithWizardTask();
		addRawFile(project);
		// a library kept as a file (no database id) in Libraries/Lib/Lib.cef
		CompoundLibraryImpl lib = new CompoundLibraryImpl("Lib");
		// With no database id, the library is taken from the file named by setLibraryFileName,
		// which is written into Libraries/Lib below.
		lib.setLibraryId(null);
		lib.setLibraryFileName("Lib");
		project.setCompoundLibraryForMethod(lib, project.getAcquisitionMethods().iterator().next());
		Files.createDirectories(dir.resolve("Study/Libraries/Lib"));
		Files.writeString(dir.resolve("Study/Libraries/Lib/Lib.cef"), "<CEF library_name=\"Lib\"><CompoundList/></CEF>");
		// Captured before the save, so the opened project is checked against the in-memory state.
		String expected = describe(project);

		ProjectSaveTask save = new ProjectSaveTask(project);
		save.run();
		// The task's error message becomes the failure text if the save did not finish.
		assertEquals(TaskStatus.FINISHED, save.getStatus(), save.getErrorMessage());
		manager.initModule();
		ClusterFinderProject opened = open(project.getProjectFile());
		assertEquals(expected, describe(opened));
		// the raw file is read again from RawData, the library from Libraries
		assertEquals(2, opened.getDataFileById("F1.csv").getScanNumbers().length);
		assertEquals("Lib", opened.getCompoundLibraryForMethod(opened.getAcquisitionMethods().iterator().next())
				.getLibraryName());
	}

	/** A raw file gone from RawData is left out; the project still opens with the others. */
	@Test
	void projectOpensWithoutAMissingRawFile() throws Exception {
		ClusterFinderProjectImpl project = createWithWizardTask();
		addRawFile(project);
		// F2.csv is registered but no file is ever written for it in RawData.
		project.addFileToProject(new RawDataFileImpl("F2.csv", "sample2.csv", dir.resolve("Study").toString(),
				project.getAcquisitionMethods().iterator().next()));
		new ProjectSaveTask(project).run();
		manager.initModule();
		ClusterFinderProject opened = open(project.getProjectFile());
		assertEquals("F1.csv", opened.getDataFileById("F1.csv").getFileId());
		// Only F1.csv is left for the method once F2.csv has been dropped.
		assertEquals(1, opened.getFilesForMethod(opened.getAcquisitionMethods().iterator().next()).length);
	}

	@Test
	@Tag("display")
	void restoreAnalysisDataBringsBackTheOpenedResultsOnce() throws Exception {
		// Results are saved with the project only while this preference is set; the restore test
		// depends on the TIC chromatogram being in the saved file.
		ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.saveResults)
				.setValue(true);
		ClusterFinderProjectImpl project = createWithWizardTask();
		RawDataFile df = addRawFile(project);
		project.addChromatogramToProject(new XICDataSet(df, new Range(0, 10), 1, ChromatogramPlotMode.TIC));
		new ProjectSaveTask(project).run();
		PlexDesignerPanel[] panel = new PlexDesignerPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new PlexDesignerPanel());
		manager.initModule();
		// opened as Project > Open project does: the panel listens until the open has finished
		ClusterFinderCore.getTaskController().addTaskControlListener(panel[0]);
		ClusterFinderProjectImpl opened = (ClusterFinderProjectImpl) open(project.getProjectFile());
		ClusterFinderCore.getTaskController().removeTaskControlListener(panel[0]);
		// the results change after the open
		opened.deleteChromatogram(opened.getCompleteXicList()[0]);
		opened.addChromatogramToProject(
				new XICDataSet(opened.getDataFileById("F1.csv"), new Range(0, 10), 1, ChromatogramPlotMode.BASEPEAK));
		ActionEvent restore = new ActionEvent(this, 0, "RESTORE_ANALYSIS_DATA");
		// The restore is sent twice within one wait. Ending with exactly one TIC chromatogram
		// shows that the second restore does not add a copy.
		runToIdle(() -> {
			panel[0].actionPerformed(restore);
			panel[0].actionPerformed(restore);
		});
		assertEquals(1, opened.getCompleteXicList().length);
		assertEquals(ChromatogramPlotMode.TIC, opened.getCompleteXicList()[0].getPlotMode());
	}

	@Test
	@Tag("display")
	void editedDetailsAreSaved() throws Exception {
		ClusterFinderProjectImpl project = createWithWizardTask();
		// Everything runs on the event thread; the edit command opens a ProjectDefinitionDialogue,
		// which is found by type among the windows.
		SwingUtilities.invokeAndWait(() -> {
			PlexDesignerPanel panel = new PlexDesignerPanel();
			panel.actionPerformed(new ActionEvent(this, 0, PlexDesignerPanel.EDIT_PROJECT_INFO));
			for (Window w : Window.getWindows())
				if (w instanceof ProjectDefinitionDialogue && w.isVisible()) {
					List<JTextField> fields = new ArrayList<>();
					collect(w, fields);
					// The fields are in pre-order: index 1 holds the description and index 2 gets
					// other text; calling collect with null then presses Save changes.
					fields.get(1).setText("second");
					fields.get(2).setText("me@example.org");
					collect(w, null);
				}
		});
		ProjectSaveTask save = new ProjectSaveTask(project);
		save.run();
		manager.initModule();
		// Splitting on "|HILIC" keeps only the name and description that come before the method
		// part.
		assertEquals("Study|second", describe(open(project.getProjectFile())).split("\\|HILIC")[0]);
	}

	/** A polarity picked for a project method in the method editor and then cancelled leaves the method as it was. */
	@Test
	@Tag("display")
	void cancelledPolarityEditLeavesTheMethodAsItWas() throws Exception {
		AcquisitionMethod method = createWithWizardTask().getAcquisitionMethods().iterator().next();
		MethodDefinitionDialog[] dialog = new MethodDefinitionDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			// A listener that does nothing, since the test only reads the method afterwards.
			dialog[0] = new MethodDefinitionDialog(e -> {
			}, false);
			dialog[0].loadMethod(method);
		});
		// The polarity chooser and cancel button are private, so they are reached by reflection.
		Field polarity = MethodDefinitionDialog.class.getDeclaredField("polarityChooser");
		Field cancel = MethodDefinitionDialog.class.getDeclaredField("cancelButton");
		polarity.setAccessible(true);
		cancel.setAccessible(true);
		JComboBox<?> chooser = (JComboBox<?>) polarity.get(dialog[0]);
		JButton cancelButton = (JButton) cancel.get(dialog[0]);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedItem(Polarity.Positive);
			cancelButton.doClick();
		});
		// The method keeps the Negative polarity it was created with, although Positive was
		// selected before the cancel.
		assertEquals(Polarity.Negative, method.getMethodPolarity());
	}

	/** Gathers the text fields, or (fields null) presses "Save changes". */
	private static void collect(Container c, List<JTextField> fields) {
		// The same pre-order walk as in MsCalculatorTest. A non-null list collects text fields,
		// while null presses every button labelled "Save changes"; any container child is also
		// searched.
		for (Component child : c.getComponents()) {
			if (child instanceof JTextField && fields != null)
				fields.add((JTextField) child);
			if (child instanceof JButton && fields == null && ((JButton) child).getText().equals("Save changes"))
				((JButton) child).doClick();
			if (child instanceof Container)
				collect((Container) child, fields);
		}
	}

	@Test
	void unreadableProjectFileEndsTheLoadInErrorWithAMessage() throws Exception {
		// Content that cannot be read as a project file.
		File broken = Files.writeString(dir.resolve("Broken.cfp"), "not a project").toFile();
		StringBuilder shown = new StringBuilder();
		// The handler collects each message logged under ErrorDialog's logger, so the test sees
		// what the failed open reports without a dialog.
		Logger.getLogger(ErrorDialog.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord r) {
				shown.append(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		// Run directly on the test thread, without the task controller.
		ProjectLoadTask task = new ProjectLoadTask(broken);
		task.run();
		assertEquals(TaskStatus.ERROR, task.getStatus());
		// The collected text must equal this exact message, so no other message may have been
		// logged alongside it.
		assertEquals("Failed to open project!", shown.toString());
	}
}
