/*
 * Main frame of the desktop: it implements the desktop interface the rest of the program calls and
 * listens to the task controller. The constructor sets the size and restores the saved bounds, and
 * initModule must then be called to build the panels, the progress dialog, the shared tool windows
 * and the menu bar. Status and message methods do their Swing work on the event dispatch thread.
 * The task callbacks show the progress dialog while tasks wait and hide it when all are finished.
 */
package com.solleren.clusterfinder.desktop.main;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.desktop.StandardLibraryImport.DatabaseLibraryLoadDialog;
import com.solleren.clusterfinder.desktop.acqmeth.AcqMethodManagerDialog;
import com.solleren.clusterfinder.desktop.chmod.ChemModEditorDialog;
import com.solleren.clusterfinder.desktop.dbdump.SimpleTaskProgressPanel;
import com.solleren.clusterfinder.desktop.libeditor.dblib.LibraryDatabaseEditor;
import com.solleren.clusterfinder.desktop.main.preferences.PreferencesFrame;
import com.solleren.clusterfinder.desktop.msmls.AboutMSMLSPanel;
import com.solleren.clusterfinder.desktop.msmls.adductmanipulation.AdductListEditor;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.PlexDesignerPanel;
import com.solleren.clusterfinder.desktop.mscalc.MsCalculator;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.desktop.preferences.WindowStateParameter;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.utils.gui.GUIUtils;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * The main window: menus, method selector, work tabs, status bar, and the task progress window
 * shown while tasks wait or run.
 */
public class MainWindow extends JFrame implements ClusterFinderDesktop, TaskControlListener {

	/**
	 * Receives the exceptions passed to displayException, with their stack traces.
	 */
	private static final Logger logger = Logger.getLogger(MainWindow.class.getName());

	// windows shared by the whole program, created by initModule
	public static MsCalculator msCalculator;
	/**
	 * These static windows stay null until initModule runs; resetGui(true) dereferences
	 * libraryDatabaseEditor, so it needs initModule to have run first.
	 */
	public static LibraryDatabaseEditor libraryDatabaseEditor;
	public static ChemModEditorDialog chemModEditorDialog;
	public static PreferencesFrame preferencesFrame;

	/**
	 * Null until initModule, so getMainPanel returns null before then.
	 */
	private MainPanel mainPanel;
	private MainToolbar mainToolbar;
	private final JLabel statusBar = new JLabel(" ");
	/**
	 * Created in initModule before this window registers as task listener, so the task callbacks
	 * always find it.
	 */
	private JDialog progressWindow;
	/**
	 * This dialog and the two below are created on first use from the Tools menu and reused
	 * afterwards.
	 */
	private AcqMethodManagerDialog acqMethodManagerDialog;
	private DatabaseLibraryLoadDialog databaseLibraryLoadDialog;
	private AdductListEditor adductListEditor;

	public MainWindow() {
		// The run mode is only the first title; updateTitle at the end of initModule replaces it.
		super(ClusterFinderCore.getRunMode());
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(new Dimension(1400, 900));
		// Centers the default size first; saved bounds below override this.
		setLocationRelativeTo(null);
		// the window state saved with the configuration, read before this window existed
		WindowStateParameter windowState = ClusterFinderCore.getConfiguration().getPreferences()
				.getParameter(ClusterFinderPreferences.windowState);
		// A null value means no state was saved, and the default 1400 x 900 centered window stays.
		if (windowState.getValue() != null) {
			setBounds(windowState.getValue());
			// Restores the maximized or normal state along with the bounds.
			setExtendedState(windowState.getExtendedState());
		}
	}

	/**
	 * Builds the content. Must run after this window has been published as the desktop, since the
	 * panels and windows built here look it up.
	 */
	public void initModule() {
		mainPanel = new MainPanel();
		// The data examiner panel is the selector's item listener, so the user's method choices go
		// to it.
		mainToolbar = new MainToolbar(mainPanel.getDataExaminerPanel());
		statusBar.setBorder(new EmptyBorder(2, 5, 2, 5));
		getContentPane().add(mainToolbar, BorderLayout.NORTH);
		getContentPane().add(mainPanel, BorderLayout.CENTER);
		getContentPane().add(statusBar, BorderLayout.SOUTH);

		// Non-modal, so the user can keep working while tasks run.
		progressWindow = new JDialog(this, "Tasks in progress", false);
		progressWindow.getContentPane().add(new SimpleTaskProgressPanel(
				ClusterFinderCore.getTaskController().getTaskQueue()));
		progressWindow.setSize(600, 200);
		progressWindow.setLocationRelativeTo(this);
		// Registered only after progressWindow exists, because both callbacks use it.
		ClusterFinderCore.getTaskController().addTaskControlListener(this);

		// Created after the main panel and while this window is already the desktop, since they
		// may look it up.
		msCalculator = new MsCalculator();
		libraryDatabaseEditor = new LibraryDatabaseEditor();
		chemModEditorDialog = new ChemModEditorDialog();
		preferencesFrame = new PreferencesFrame();
		// the library editor's feature form makes its own button the default one of this window
		getRootPane().setDefaultButton(null);

		setJMenuBar(createMenuBar());
		// populateMethodSelector reads the current project without a null check, so a project must
		// exist before initModule is called.
		mainToolbar.populateMethodSelector();
		updateTitle();
	}

	private JMenuBar createMenuBar() {
		// The designer handles most project actions; for some items it is the action listener and
		// tells them apart by the action command string.
		PlexDesignerPanel plexDesigner = mainPanel.getPlexDesignerPanel();
		JMenuBar menuBar = new JMenuBar();

		JMenu projectMenu = new JMenu("Project");
		GUIUtils.addMenuItem(projectMenu, "New project", e -> plexDesigner.createNewProject());
		GUIUtils.addMenuItem(projectMenu, "Open project", e -> plexDesigner.loadProject());
		GUIUtils.addMenuItem(projectMenu, "Save project", e -> saveProject());
		GUIUtils.addMenuItem(projectMenu, "Restore analysis data", plexDesigner, "RESTORE_ANALYSIS_DATA");
		projectMenu.addSeparator();
		GUIUtils.addMenuItem(projectMenu, "Exit", e -> exitClusterFinder());
		menuBar.add(projectMenu);

		JMenu toolsMenu = new JMenu("Tools");
		GUIUtils.addMenuItem(toolsMenu, "Preferences", e -> {
			// Reloads the panel from the configuration on every opening so that it shows the
			// current values.
			preferencesFrame.updatePreferencesPanelFromConfiguration();
			preferencesFrame.setVisible(true);
		});
		GUIUtils.addMenuItem(toolsMenu, "MS calculator", e -> msCalculator.setVisible(true));
		GUIUtils.addMenuItem(toolsMenu, "Library database editor", e -> libraryDatabaseEditor.setVisible(true));
		GUIUtils.addMenuItem(toolsMenu, "Chemical modifications editor", e -> chemModEditorDialog.setVisible(true));
		GUIUtils.addMenuItem(toolsMenu, "Adduct list editor", e -> {
			// Created on first use and then reused.
			if (adductListEditor == null)
				adductListEditor = new AdductListEditor();
			adductListEditor.setVisible(true);
		});
		GUIUtils.addMenuItem(toolsMenu, "Acquisition methods", e -> {
			if (acqMethodManagerDialog == null)
				acqMethodManagerDialog = new AcqMethodManagerDialog();
			acqMethodManagerDialog.setVisible(true);
		});
		toolsMenu.addSeparator();
		GUIUtils.addMenuItem(toolsMenu, "Load database libraries for the methods", e -> {
			if (databaseLibraryLoadDialog == null)
				databaseLibraryLoadDialog = new DatabaseLibraryLoadDialog();
			// Refreshed from the current project every time, because the project may have changed
			// since the last opening.
			databaseLibraryLoadDialog.updateUiFromCurrentProject();
			databaseLibraryLoadDialog.setVisible(true);
		});
		GUIUtils.addMenuItem(toolsMenu, "Load compound library from file", plexDesigner, PlexDesignerPanel.IMPORT_LIBRARY);
		GUIUtils.addMenuItem(toolsMenu, "Merge libraries", plexDesigner, PlexDesignerPanel.SHOW_LIB_MERGE_PANEL);
		menuBar.add(toolsMenu);

		JMenu helpMenu = new JMenu("Help");
		GUIUtils.addMenuItem(helpMenu, "Help", e -> ClusterFinderCore.getContextManager().showNavigatorWindow());
		GUIUtils.addMenuItem(helpMenu, "About", e -> JOptionPane.showMessageDialog(this, new AboutMSMLSPanel(),
				"About " + ClusterFinderCore.getRunMode(), JOptionPane.PLAIN_MESSAGE));
		menuBar.add(helpMenu);
		return menuBar;
	}

	/** Saves the current project, if it has been defined on disk. */
	public static void saveProject() {
		// Reaches the panel through the core's main window so the method can be static; the data
		// examiner panel does the actual saving.
		ClusterFinderCore.getMainWindow().getMainPanel().getDataExaminerPanel().saveProject();
	}

	@Override
	public MainPanel getMainPanel() {
		return mainPanel;
	}

	public MainToolbar getMainToolbar() {
		return mainToolbar;
	}

	public void hideProgressWindow() {
		// Queued on the event dispatch thread, so task threads may call it.
		SwingUtilities.invokeLater(() -> progressWindow.setVisible(false));
	}

	/** Title: run mode, version, and the project and active method when there are. */
	public void updateTitle() {
		// With project P and active method M the title becomes run mode, version, then " - P [M]".
		String title = ClusterFinderCore.getRunMode() + " " + ClusterFinderCore.getClusterFinderVersion();
		ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
		// A project whose information is not initialized adds nothing, leaving only run mode and
		// version.
		if (project != null && project.getProjectInformation().isInitialized()) {
			title += " - " + project.getProjectInformation().getProjectName();
			AcquisitionMethod am = project.getActiveAcquisitionMethod();
			if (am != null)
				title += " [" + am.getMethodName() + "]";
		}
		setTitle(title);
	}

	@Override
	public void setStatusBarText(String text, Color textColor) {
		// Queued on the event dispatch thread so that worker threads may call it; calls are
		// applied in the order they were made.
		SwingUtilities.invokeLater(() -> {
			statusBar.setForeground(textColor);
			statusBar.setText(text);
		});
	}

	@Override
	public void displayMessage(String msg) {
		showMessage(msg, "Message", JOptionPane.INFORMATION_MESSAGE);
	}

	@Override
	public void displayErrorMessage(String msg) {
		showMessage(msg, "Error", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public void displayException(Exception e) {
		// Logs the full stack trace; the dialog shows only e.toString(), that is, the class name
		// and message.
		logger.log(Level.SEVERE, e.toString(), e);
		showMessage(e.toString(), "Error", JOptionPane.ERROR_MESSAGE);
	}

	private void showMessage(String msg, String title, int type) {
		Runnable show = () -> JOptionPane.showMessageDialog(this, msg, title, type);
		// On the event dispatch thread the dialog is shown at once and blocks until closed; from
		// any other thread it is queued and the caller returns immediately.
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
			SwingUtilities.invokeLater(show);
	}

	/** Ends the program; the shutdown hook saves the configuration. */
	@Override
	public void exitClusterFinder() {
		System.exit(0);
	}

	@Override
	public void resetGui(boolean full) {
		// A full reset resets the examiner, the raw data overview and the library database editor;
		// otherwise only the data panels of the first two are cleared.
		if (full) {
			mainPanel.getDataExaminerPanel().resetPanel();
			mainPanel.getRawDataOverviewPanel().resetPanel();
			libraryDatabaseEditor.resetPanel();
		} else {
			mainPanel.getDataExaminerPanel().clearDataPanels();
			mainPanel.getRawDataOverviewPanel().clearDataPanels();
		}
	}

	@Override
	public void numberOfWaitingTasksChanged(int numOfTasks) {
		// Shown only when tasks are waiting and it is hidden; a count of 0 leaves it as it is.
		if (numOfTasks > 0 && !progressWindow.isVisible())
			progressWindow.setVisible(true);
	}

	@Override
	public void allTasksFinished(boolean atf) {
		// Hidden whatever the value of atf.
		progressWindow.setVisible(false);
	}
}
