package com.solleren.clusterfinder.modules.projectmethods.projectload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.data.impl.SimpleProjectInformation;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.PlexDesignerPanel;
import com.solleren.clusterfinder.desktop.projectdetails.ProjectDefinitionDialogue;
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
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New project, save and open, details edit and a failed open, with ClusterFinderCore wired as main() does. */
class ProjectJobsTest {

	@TempDir
	Path dir;
	private ProjectManagerImpl manager = new ProjectManagerImpl();

	@SuppressWarnings("unchecked")
	@BeforeEach
	void startCore() throws Exception {
		setInCore("configuration", new ClusterFinderConfiguration());
		setInCore("taskController", new TaskControllerImpl(2));
		manager.initModule();
		setInCore("projectManager", manager);
		Field f = ClusterFinderCore.class.getDeclaredField("modules");
		f.setAccessible(true);
		((Map<Class<?>, Object>) f.get(null)).put(ProjectLoadModule.class, new ProjectLoadModule());
		((Map<Class<?>, Object>) f.get(null)).put(StoredFileLoadModule.class, new StoredFileLoadModule());
	}

	private static void setInCore(String field, Object value) throws Exception {
		Field f = ClusterFinderCore.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** What SetupWizardDialog hands to NewProjectTask for a sample analysis: name, folder, file, a method, a sample. */
	private ClusterFinderProjectImpl createWithWizardTask() {
		ClusterFinderProjectImpl definition = new ClusterFinderProjectImpl();
		ProjectInformation info = new SimpleProjectInformation();
		info.setProjectName("Study");
		info.setProjectDescription("first");
		info.setProjectPath(dir.resolve("Study").toString());
		info.setProjectFile(dir.resolve("Study/Study.cfp").toFile());
		definition.setProjectInformation(info);
		definition.setProjectType(ProjectType.TARGETED_ANALYSIS_PROJECT);
		definition.setLibraryProjectClass(LibraryProjectClass.SAMPLE_ANALYSIS);
		definition.addAcquisitionMethod(new SimpleAcquisitionMethod("HILIC neg", "", Polarity.Negative, 1));
		definition.getExperimentDesign().addSample(new ExperimentalSampleImpl("S1", "mix 1"));
		NewProjectTask task = new NewProjectTask(definition);
		task.run();
		assertEquals(TaskStatus.FINISHED, task.getStatus());
		manager.setCurrentProject(task.getCurrentProject());
		return task.getCurrentProject();
	}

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

	private ClusterFinderProject open(File projectFile) throws Exception {
		CountDownLatch idle = new CountDownLatch(1);
		ClusterFinderCore.getTaskController().addTaskControlListener(new TaskControlListener() {
			public void numberOfWaitingTasksChanged(int n) {
			}

			public void allTasksFinished(boolean all) {
				idle.countDown();
			}
		});
		manager.loadStorableProjectFromFile(projectFile);
		assertTrue(idle.await(2, TimeUnit.MINUTES));
		return ClusterFinderCore.getCurrentProject();
	}

	@Test
	void newProjectTaskCreatesTheFolderLayoutAndProjectFile() {
		createWithWizardTask();
		for (String sub : new String[] { "RawData", "Libraries", "Preferences", "Results" })
			assertTrue(dir.resolve("Study").resolve(sub).toFile().isDirectory(), sub);
		assertTrue(dir.resolve("Study/Study.cfp").toFile().isFile());
		assertTrue(dir.resolve("Study/Preferences/HILICneg_PREFERENCES.xml").toFile().isFile());
	}

	@Test
	void savedProjectOpensWithTheSameNameMethodsSamplesAndFiles() throws Exception {
		ClusterFinderProjectImpl project = createWithWizardTask();
		AcquisitionMethod am = project.getAcquisitionMethods().iterator().next();
		Files.writeString(dir.resolve("Study/RawData/F1.csv"), "File Name,g.d\nNumber of Spectra,2\n[Spectra]\n"
				+ "1.5,1,x,y,-,z,2,100,10,200,20\n1.6,2,x,y,-,z,1,\n50,5\n");
		RawDataFileImpl df = new RawDataFileImpl("F1.csv", "sample1.csv", dir.resolve("Study").toString(), am);
		project.addFileToProject(df);
		ExperimentalSample sample = project.getExperimentDesign().getAllSamples()[0];
		sample.addDataFile(df);
		String expected = describe(project);

		ProjectSaveTask save = new ProjectSaveTask(project);
		save.run();
		assertEquals(TaskStatus.FINISHED, save.getStatus(), save.getErrorMessage());
		manager.initModule();
		ClusterFinderProject opened = open(project.getProjectFile());
		assertEquals(expected, describe(opened));
		// the raw file is read again from RawData
		assertEquals(2, opened.getDataFileById("F1.csv").getScanNumbers().length);
	}

	@Test
	@Tag("display")
	void editedDetailsAreSaved() throws Exception {
		ClusterFinderProjectImpl project = createWithWizardTask();
		SwingUtilities.invokeAndWait(() -> {
			PlexDesignerPanel panel = new PlexDesignerPanel();
			panel.actionPerformed(new ActionEvent(this, 0, PlexDesignerPanel.EDIT_PROJECT_INFO));
			for (Window w : Window.getWindows())
				if (w instanceof ProjectDefinitionDialogue && w.isVisible()) {
					List<JTextField> fields = new ArrayList<>();
					collect(w, fields);
					fields.get(1).setText("second");
					fields.get(2).setText("me@example.org");
					collect(w, null);
				}
		});
		ProjectSaveTask save = new ProjectSaveTask(project);
		save.run();
		manager.initModule();
		assertEquals("Study|second", describe(open(project.getProjectFile())).split("\\|HILIC")[0]);
	}

	/** Gathers the text fields, or (fields null) presses "Save changes". */
	private static void collect(Container c, List<JTextField> fields) {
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
		File broken = Files.writeString(dir.resolve("Broken.cfp"), "not a project").toFile();
		StringBuilder shown = new StringBuilder();
		Logger.getLogger(ErrorDialog.class.getName()).addHandler(new Handler() {
			public void publish(LogRecord r) {
				shown.append(r.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		});
		ProjectLoadTask task = new ProjectLoadTask(broken);
		task.run();
		assertEquals(TaskStatus.ERROR, task.getStatus());
		assertEquals("Failed to open project!", shown.toString());
	}
}
