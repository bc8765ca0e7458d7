/*
 * Swing frame for browsing and editing one compound library stored in the database. The toolbar,
 * table and dialogs fire action commands that actionPerformed routes to handlers. Those handlers
 * either call DatabaseUtils directly or queue background tasks on the shared task controller, with
 * this frame registered as the task listener. When a task reports FINISHED, statusChanged passes
 * it to a finalize method that rebuilds the feature table from the task's result. Two fields hold
 * what is open: activeDatabaseLibrary, the database record, and activeCompoundLibrary, the
 * in-memory feature list, and many commands do nothing while the one they need is null. Selecting
 * a table row fills the spectrum plots, the tables, the structure view and the editor panel, and
 * linking assigns the open library to the current project's active acquisition method only if
 * their polarities match.
 */
package com.solleren.clusterfinder.desktop.libeditor.dblib;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.LibraryFormat;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.libeditor.StructurePanel;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.LibMSPanel;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MatchMetricsTable;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MatchMetricsTableModel;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MsMsScanTable;
import com.solleren.clusterfinder.desktop.msmls.dataexaminer.MsMsTableModel;
import com.solleren.clusterfinder.desktop.msmls.export.LibraryDumpFrame;
import com.solleren.clusterfinder.desktop.msmls.export.LibraryExportMode;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.BatchLibraryExportTask;
import com.solleren.clusterfinder.modules.msdblib.ClearLibraryTask;
import com.solleren.clusterfinder.modules.msdblib.DeleteLibraryTask;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryDatabaseImportTask;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.modules.projectmethods.upgrade.DatabaseUpgradeLoadTask;
import com.solleren.clusterfinder.modules.projectmethods.upgrade.DatabaseUpgradeSaveTask;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.upgrade.UpgradeContainer;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;

import javax.swing.DefaultListSelectionModel;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements five listener interfaces so that a single object can receive toolbar actions, combo
 * box changes, table selection and task status; the constructor passes this instance to the
 * toolbar, the table, the editor panel and the dialogs.
 */
public class LibraryDatabaseEditor extends JFrame implements WindowListener, ActionListener, ItemListener, ListSelectionListener, TaskListener
{

	/**
	 * Initial window size of 1000 by 800 pixels, applied once in the constructor; the user can
	 * resize the frame afterwards.
	 */
	private static final Dimension frameDimension = new Dimension(1000, 800);
	/**
	 * actionPerformed matches commands with String.equals, so any component that fires one must
	 * use exactly this text; editing a string here changes which handler the event reaches.
	 */
	public static final String NEW_LIBRARY_DIALOG_COMMAND = "Show new library dialog";
	public static final String EDIT_LIBRARY_INFO_DIALOG_COMMAND = "Edit library information dialog";
	public static final String NEW_LIBRARY_COMMAND = "Create new library";
	public static final String EDIT_LIBRARY_INFO_COMMAND = "Edit library details";
	public static final String NEW_LIBRARY_DIALOG_HIDE_COMMAND = "Hide new library dialog";
	public static final String LOAD_LIBRARY_DIALOG_COMMAND = "Load library from database dialog";
	public static final String MERGE_LIBRARIES_DIALOG_COMMAND = "Merge database libraries dialog";
	public static final String MERGE_LIBRARIES_COMMAND = "Merge selected database libraries";
	public static final String SAVE_LIBRARY_TO_DB_COMMAND = "Save library to database";
	public static final String APPEND_LIBRARY_COMMAND = "Append libraries from disk to current library";
	public static final String CLEAR_LIBRARY_COMMAND = "Clear all entries from the library";
	public static final String EXPORT_LIBRARY_COMMAND = "Export library to file";
	public static final String EXPORT_LIBRARY_FILTERED_COMMAND = "Export filtered entries only";
	public static final String LOCK_DATABASE_COMMAND = "Lock compound database for editing";
	public static final String UNLOCK_DATABASE_COMMAND = "Unlock compound database for editing";
	public static final String DELETE_SELECTED_FEATURE_COMMAND = "Delete selected entries from the library";
	public static final String ENABLE_SELECTED_FEATURES_COMMAND = "Enable selected entries";
	public static final String DISABLE_SELECTED_FEATURES_COMMAND = "Disable selected entries";
	public static final String LOAD_SELECTED_FROM_DB_COMMAND = "Load selected library from database";
	public static final String DELETE_LIBRARY_COMMAND = "Delete selected library";
	public static final String SHOW_ACTIVE_LIBRARY_COMMAND = "Show active library for current separation method";
	public static final String BATCH_EXPORT_DIALOG_COMMAND = "Show \"Export multiple libraries\" dialog";
	public static final String BATCH_EXPORT_LIBRARIES_COMMAND = "Export multiple libraries";
	public static final String IMPORT_DBDUMP_COMMAND = "Import database dump";
	public static final String EXPORT_DBDUMP_COMMAND = "Export database dump";
	public static final String LINK_LIBRARY_COMMAND = "Link library to project";
	public static final String UNLINK_LIBRARY_COMMAND = "Unlink library from project";

	public static final String UNLOCK_DATABASE_PASSWORD = "<unlock-database-password>";
	private LibraryDatabaseEditorToolbar toolbar;
	private JPanel panel;
	private JSplitPane mainSplitPane;
	private JSplitPane infoSplitPane;
	private JSplitPane editorSplitPanel;
	/**
	 * Becomes true on the first paint, so the proportional divider positions are applied only once
	 * and later repaints leave the user's dividers where they are.
	 */
	private boolean painted;
	/**
	 * A new DbLibTable is placed here each time a library is shown, so code should read this field
	 * at the moment it needs the table instead of keeping a reference to an older instance.
	 */
	private DbLibTable libListTable;

	private JScrollPane libListScroll;
	private JTabbedPane msTabbedPane;
	private LibMSPanel msPanel;
	private MatchMetricsTable matchMetricsTable;
	private JScrollPane matchMetricsScrollPane;
	private LibMSPanel msmsPanel;
	private MsMsScanTable msMsScanTable;
	private JScrollPane msmsScrollPane;
	private StructurePanel structurePanel;
	private CompoundEditorPanel compoundEditorPanel;
	private NewLibraryDialog newLibraryDialog;
	/**
	 * Read once from the home directory preference in the constructor and used as the starting
	 * folder of the library file chooser.
	 */
	private File baseDir;
	private LibraryDumpFrame libraryDumpFrame;
	private OpenDatabaseLibraryDialog openDatabaseLibraryDialog;
	private BatchLibraryExportDialog batchLibraryExportDialog;
	/**
	 * Database record of the open library; load, append, edit, export, clear and delete all act on
	 * it.
	 */
	private DatabaseLibrary activeDatabaseLibrary;
	/**
	 * In-memory library whose features fill the table; it is set from task results or from the
	 * project's method mapping and is compared against the project when checking whether the
	 * library is linked.
	 */
	private CompoundLibrary activeCompoundLibrary;
	private static final String dialogTitle = "Library database editor";

	/**
	 * Builds the layout: the toolbar sits on top; a horizontal split holds the feature table above
	 * the compound editor on the left, and the structure panel above the spectrum tabs on the
	 * right. Dialogs and the export frame are created here once, kept hidden and reused.
	 */
	public LibraryDatabaseEditor() {

		super(dialogTitle);

		setSize(frameDimension);
		// HIDE_ON_CLOSE keeps the frame and its fields alive, so reopening the window shows the
		// library that was last open.
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		setResizable(true);
		setLocationRelativeTo(null);

		painted = false;

		panel = new JPanel();
		this.getContentPane().add(panel, BorderLayout.CENTER);
		panel.setLayout(new BorderLayout(0, 0));

		toolbar = new LibraryDatabaseEditorToolbar(this);
		panel.add(toolbar, BorderLayout.NORTH);

		mainSplitPane = new JSplitPane();
		// A resize weight of 0.7 gives 70 percent of any extra width to the editor side; paint
		// sets the same value again together with the divider location.
		mainSplitPane.setResizeWeight(0.7);
		mainSplitPane.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
		mainSplitPane.setDividerSize(10);
		mainSplitPane.setOneTouchExpandable(true);
		panel.add(mainSplitPane, BorderLayout.CENTER);

		editorSplitPanel = new JSplitPane();
		editorSplitPanel.setResizeWeight(0.5);
		editorSplitPanel.setOrientation(JSplitPane.VERTICAL_SPLIT);
		editorSplitPanel.setDividerSize(10);
		editorSplitPanel.setOneTouchExpandable(true);

		libListTable = new DbLibTable(this);
		libListScroll = new JScrollPane(libListTable);
		libListScroll.setViewportView(libListTable);
		libListScroll.setPreferredSize(libListTable.getPreferredScrollableViewportSize());
		editorSplitPanel.setLeftComponent(libListScroll);

		compoundEditorPanel = new CompoundEditorPanel(this);
		editorSplitPanel.setRightComponent(compoundEditorPanel);

		mainSplitPane.setLeftComponent(editorSplitPanel);

		infoSplitPane = new JSplitPane();
		infoSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		infoSplitPane.setDividerSize(2);
		infoSplitPane.setResizeWeight(0.35);
		// This call comes after the earlier setDividerSize(2), so the divider ends up 10 pixels
		// wide.
		infoSplitPane.setDividerSize(10);
		infoSplitPane.setOneTouchExpandable(true);

		mainSplitPane.setRightComponent(infoSplitPane);

		// Tab order is MS plot, MS match metrics table, MS/MS plot and MS/MS peak table;
		// loadLibraryFeature fills all four for the selected feature.
		msTabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
		msPanel = new LibMSPanel(PlotType.SPECTRUM);

		msTabbedPane.addTab("MS", msPanel);
		matchMetricsTable = new MatchMetricsTable();
		matchMetricsScrollPane = new JScrollPane(matchMetricsTable);
		matchMetricsScrollPane.setViewportView(matchMetricsTable);
		msTabbedPane.addTab("MS table", matchMetricsScrollPane);

		msmsPanel = new LibMSPanel(PlotType.SPECTRUM);
		msTabbedPane.addTab("MS/MS", msmsPanel);
		msMsScanTable = new MsMsScanTable();
		msmsScrollPane = new JScrollPane(msMsScanTable);
		msmsScrollPane.setViewportView(msMsScanTable);
		msTabbedPane.addTab("MSMS table", msmsScrollPane);

		infoSplitPane.setRightComponent(msTabbedPane);

		structurePanel = new StructurePanel();

		infoSplitPane.setLeftComponent(structurePanel);

		// The same dialog serves both creating and editing a library; the command it is given
		// before it is shown decides which handler runs.
		newLibraryDialog = new NewLibraryDialog(this);
		newLibraryDialog.setVisible(false);
		baseDir = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
		// A single export frame in LIB_FROM_DATABASE mode is shared by the full and the filtered
		// export; each export fills it with its feature lists before showing it.
		libraryDumpFrame = new LibraryDumpFrame(LibraryExportMode.LIB_FROM_DATABASE);

		libraryDumpFrame.setLocationRelativeTo(null);
		libraryDumpFrame.setVisible(false);
		openDatabaseLibraryDialog = new OpenDatabaseLibraryDialog(this);
		batchLibraryExportDialog = new BatchLibraryExportDialog(this);

		// No library is open at start, so commands that need one do nothing until a library is
		// loaded, created or taken from the project.
		activeDatabaseLibrary = null;
		activeCompoundLibrary = null;
	}

	@Override
	public void actionPerformed(ActionEvent event) {

		String command = event.getActionCommand();

		if (command.equals(APPEND_LIBRARY_COMMAND))
			loadLibraryFromFile();

		if (command.equals(CLEAR_LIBRARY_COMMAND))
			clearLibrary();

		if (command.equals(EXPORT_LIBRARY_COMMAND))
			exportLibrary();

		if (command.equals(EXPORT_LIBRARY_FILTERED_COMMAND))
			exportFilteredLibrary();

		if (command.equals(UNLOCK_DATABASE_COMMAND))
			setDatabaseLocked(false);

		if (command.equals(LOCK_DATABASE_COMMAND))
			setDatabaseLocked(true);

		if (command.equals(DELETE_SELECTED_FEATURE_COMMAND))
			deleteSelectedEntriesFromLibrary();

		if (command.equals(ENABLE_SELECTED_FEATURES_COMMAND))
			toggleSelectedEntries(true);

		if (command.equals(DISABLE_SELECTED_FEATURES_COMMAND))
			toggleSelectedEntries(false);

		if (command.equals(NEW_LIBRARY_COMMAND))
			createNewLibrary();

		if (command.equals(EDIT_LIBRARY_INFO_COMMAND))
			editLibraryInformation();

		// Resets the fields and sets NEW_LIBRARY_COMMAND as the dialog's command, so confirming
		// comes back to createNewLibrary.
		if (command.equals(NEW_LIBRARY_DIALOG_COMMAND)) {

			newLibraryDialog.resetDialog();
			newLibraryDialog.setDefaultCommand(NEW_LIBRARY_COMMAND);
			newLibraryDialog.setLocationRelativeTo(this);
			newLibraryDialog.setVisible(true);
		}

		// The edit dialog opens only while a database library is active; otherwise the command is
		// ignored without a message.
		if (command.equals(EDIT_LIBRARY_INFO_DIALOG_COMMAND)
			&& activeDatabaseLibrary != null) {
			newLibraryDialog.setFromLibrary(activeDatabaseLibrary);
			newLibraryDialog.setDefaultCommand(EDIT_LIBRARY_INFO_COMMAND);
			newLibraryDialog.setLocationRelativeTo(this);
			newLibraryDialog.setVisible(true);
		}

		if (command.equals(NEW_LIBRARY_DIALOG_HIDE_COMMAND))
			newLibraryDialog.setVisible(false);

		// Hides the open dialog, takes its selected library, shows the name in the title right
		// away and queues the load; the table is filled later when the task finishes.
		if (command.equals(LOAD_SELECTED_FROM_DB_COMMAND)) {
			openDatabaseLibraryDialog.setVisible(false);
			activeDatabaseLibrary = openDatabaseLibraryDialog.getSelectedLibrary();
			this.setTitle(dialogTitle + ": " + activeDatabaseLibrary.getLibraryName());
			loadLibraryFromDatabase();
		}

		if (command.equals(LOAD_LIBRARY_DIALOG_COMMAND)) {
			showLoadLibraryFromDatabaseDialog();
		}

		if (command.equals(SAVE_LIBRARY_TO_DB_COMMAND)) {
			saveLibraryToDatabase();
		}

		if (command.equals(DELETE_LIBRARY_COMMAND)) {
			deleteLibraryFromDatabase();
		}

		// This command is matched against a literal string rather than a constant and opens the
		// shared adduct and modification editor owned by the main window.
		if (command.equals("Show adducts/modifications editor")) {
			MainWindow.chemModEditorDialog.setVisible(true);
		}

		if (command.equals(SHOW_ACTIVE_LIBRARY_COMMAND)) {
			showActiveLibrary();
		}

		if (command.equals(BATCH_EXPORT_LIBRARIES_COMMAND)) {
			batchExportLibraries();
		}

		// The library table is refreshed from the database every time before the batch export
		// dialog is shown.
		if (command.equals(BATCH_EXPORT_DIALOG_COMMAND)) {
			batchLibraryExportDialog.populateLibraryTable();
			batchLibraryExportDialog.setLocationRelativeTo(this);
			batchLibraryExportDialog.setVisible(true);
		}


		if (command.equals(EXPORT_DBDUMP_COMMAND)) {
			createDbDump();
		}

		if (command.equals(IMPORT_DBDUMP_COMMAND)) {
			loadDbDump();
		}

		if (command.equals(LINK_LIBRARY_COMMAND)) {
			linkLibraryToProject();
		}

		if (command.equals(UNLINK_LIBRARY_COMMAND)) {
			unlinkLibraryFromProject();
		}


	}

	/**
	 * Getting each row's value through the table, not the model, makes the selected view indexes
	 * valid even when sorted. Column 2 holds the LibraryFeature object and column 1 its active
	 * flag. The feature and the cell are changed first, then all changes are written in one
	 * database call; if that call throws, only a stack trace is printed and the in-memory and
	 * table state stay changed.
	 */
	private void toggleSelectedEntries(boolean enabled) {

		int[] selectedRows = libListTable.getSelectedRows();
		if (selectedRows.length > 0) {
			ArrayList<LibraryFeature> toUpdate = new ArrayList<LibraryFeature>();
			for (int i : selectedRows) {
				LibraryFeature selected = (LibraryFeature)libListTable.getValueAt(i, 2);
				selected.setActive(enabled);
				libListTable.setValueAt(enabled, i, 1);
				toUpdate.add(selected);
			}
			try {
				DatabaseUtils.updateLibraryFeaturesActiveState(toUpdate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Resets the dialog before showing it so that it does not show the selection from an earlier
	 * open.
	 */
	private void showLoadLibraryFromDatabaseDialog() {
		openDatabaseLibraryDialog.resetDialog();
		openDatabaseLibraryDialog.setLocationRelativeTo(this);
		openDatabaseLibraryDialog.setVisible(true);
	}

	/**
	 * Needs an open library, an open project and an active acquisition method; if any is missing
	 * it returns without a message. On success it maps the library to the method, refreshes the
	 * main window's method data and marks the toolbar as linked.
	 */
	private void linkLibraryToProject() {

		ClusterFinderProject project = ClusterFinderCore.getCurrentProject();

		if (activeCompoundLibrary != null
			&& project != null) {

			if (project.getActiveAcquisitionMethod() != null) {

				// The method's polarity must equal the library's; for example, a method of one
				// polarity and a library of the other raises an error naming both, and nothing is
				// linked.
				if (!project.getActiveAcquisitionMethod().getMethodPolarity().equals(
					activeCompoundLibrary.getPolarity())) {

					MessageBox.showErrorMsg(project.getActiveAcquisitionMethod().getMethodName() +
						" has " + project.getActiveAcquisitionMethod().getMethodPolarity().name() +
						" polarity incompatible with " + activeCompoundLibrary.getPolarity().name() +
						" polarity  of the " + activeCompoundLibrary.getLibraryName() +
						" library", this);
					return;
				}

				project.setCompoundLibraryForMethod(activeCompoundLibrary, project.getActiveAcquisitionMethod());
				ClusterFinderCore.getMainWindow().getMainPanel().refreshMethodData();
				toolbar.updateLinkedStatus(true);
				MessageBox.showInfoMsg("Library " + activeCompoundLibrary.getLibraryName() +
					" is set for method " +
					project.getActiveAcquisitionMethod().getMethodName(), this);
			}
		}
	}

	/**
	 * Copies the active method's polarity onto the library object before removing the library from
	 * that method's mapping, then refreshes the main window and marks the toolbar as unlinked.
	 */
	private void unlinkLibraryFromProject() {

		if (activeCompoundLibrary != null) {
			ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
			if (project != null) {
				if (project.getActiveAcquisitionMethod() != null) {
					activeCompoundLibrary.setPolarity(project.getActiveAcquisitionMethod().getMethodPolarity());
					project.setCompoundLibraryForMethod(null, project.getActiveAcquisitionMethod());
					ClusterFinderCore.getMainWindow().getMainPanel().refreshMethodData();
					toolbar.updateLinkedStatus(false);
					MessageBox.showInfoMsg("Library " + activeCompoundLibrary.getLibraryName() +
						" is removed from method " +
						project.getActiveAcquisitionMethod().getMethodName(), this);
				}
			}
		}
	}

	private void batchImportLibraries() {

	}

	/**
	 * Hides the dialog, reads the target directory and the chosen libraries, and queues one task
	 * for all of them; statusChanged reports the directory when the task finishes.
	 */
	private void batchExportLibraries() {

		batchLibraryExportDialog.setVisible(false);
		File exportDir = batchLibraryExportDialog.getExportDirectory();
		Set<DatabaseLibrary> libsToExport = batchLibraryExportDialog.getSelectedLibraries();

		BatchLibraryExportTask task = new BatchLibraryExportTask(
			exportDir,
			libsToExport);

		task.addTaskListener(this);
		ClusterFinderCore.getTaskController().addTask(task);

	}

	private void saveLibraryToDatabase() {

	}

	/**
	 * Shows the library linked to the project's active acquisition method. Without a project the
	 * panel is cleared and both library fields keep their values. When nothing is linked,
	 * activeCompoundLibrary becomes null, the title is reset, and activeDatabaseLibrary keeps its
	 * previous value.
	 */
	public void showActiveLibrary() {

		ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
		if (currentProject == null) {
			clearPanel();
			return;
		}

		clearInformation();

		activeCompoundLibrary = currentProject.getCompoundLibraryForMethod(currentProject.getActiveAcquisitionMethod());

		if (activeCompoundLibrary != null) {
			this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
			try {
				// If this lookup throws, only a stack trace is printed and activeDatabaseLibrary
				// keeps its previous value while the table shows the linked library.
				activeDatabaseLibrary = DatabaseUtils.getLibraryFromDatabaseById(activeCompoundLibrary.getLibraryId());
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A fresh table is built and set as the viewport view instead of clearing the old one;
			// this is the same rebuild used in itemStateChanged and both finalize methods.
			libListTable = new DbLibTable(this);
			libListTable.populateTableFromExternalLibrary(activeCompoundLibrary);
			libListScroll.add(libListTable);
			libListScroll.setViewportView(libListTable);

			this.setTitle(dialogTitle + ": " + activeCompoundLibrary.getLibraryName());
			toolbar.updateLinkedStatus(true);
			ClusterFinderCore.getMainWindow().getMainPanel().refreshMethodData();
			this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		}
		else {
			this.setTitle(dialogTitle);
			toolbar.updateLinkedStatus(false);
		}
	}

	/**
	 * Appends entries from a CEF file to the active database library, which must exist first. The
	 * table and panels are cleared before the import task is queued, and finalizeLibraryFileImport
	 * rebuilds them when it finishes.
	 */
	private void loadLibraryFromFile() {

		if (activeDatabaseLibrary == null) {
			MessageBox.showWarningMsg("File based libraries may be appended\nonly to existing database libraries.\nPlease load library from database or create new library first!", this);
			return;
		}

		File libraryFile = getLibraryFile();

		if (libraryFile != null) {

			libListTable.clearTable();
			clearInformation();

			MassSpecLibraryDatabaseImportTask lit = new MassSpecLibraryDatabaseImportTask(libraryFile, activeDatabaseLibrary);
			lit.addTaskListener(this);
			ClusterFinderCore.getTaskController().addTask(lit);
		}
	}

	/**
	 * Returns null when the user cancels; the filter accepts only the CEF library extension and
	 * turns off the accept-all option, so only one file of that type can be chosen.
	 */
	private File getLibraryFile() {

		File selectedLib = null;

		JFileChooser chooser = new JFileChooser(baseDir);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileFilter(new FileNameExtensionFilter("Library files", LibraryFormat.CEF.getExtension()));

		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			selectedLib = chooser.getSelectedFile();
		}

		return selectedLib;

	}

	private void addNewFeature(LibraryFeature newFeature) {
		libListTable.addFeature(newFeature);
		libListTable.selectFeature(newFeature);
	}

	/**
	 * Refuses while the open library is one of the current project's method mappings (a
	 * containment check on the map's values using equals). After confirmation, where choice 0 is
	 * the confirming button, it clears the display, refreshes the selector and queues the delete.
	 * The task has no listener, so statusChanged never sees it; both library fields are cleared at
	 * once.
	 */
	private void deleteLibraryFromDatabase() {

		if (activeCompoundLibrary != null
			&& ClusterFinderCore.getCurrentProject() != null
			&& ClusterFinderCore.getCurrentProject().getCompoundLibraryMap().values().contains(activeCompoundLibrary)) {
			MessageBox.showErrorMsg("Library " + activeCompoundLibrary.getLibraryName() + " is part of the current project.\nPlease unlink it from the project first.", this);
			return;
		}

		if (activeDatabaseLibrary != null) {
			int choice = MessageBox.showStrongWarningMsg("This operation will IRREVERSIBLY remove all library features and annotations!\nAre you sure you want to delete " + activeDatabaseLibrary.getLibraryName() + " library?\n", this);
			if (choice == 0) {
				libListTable.clearTable();
				clearInformation();
				openDatabaseLibraryDialog.populateDatabaseSelector();
				this.setTitle(dialogTitle);

				DeleteLibraryTask task = new DeleteLibraryTask(activeDatabaseLibrary);
				ClusterFinderCore.getTaskController().addTask(task);

				activeDatabaseLibrary = null;
				activeCompoundLibrary = null;
			}
		}

	}

	/**
	 * Does nothing without an active database library; otherwise it clears the display and queues
	 * the load, and finalizeLibraryDatabaseImport rebuilds the table when statusChanged reports
	 * FINISHED.
	 */
	private void loadLibraryFromDatabase() {

		if (activeDatabaseLibrary != null) {

			libListTable.clearTable();
			clearInformation();

			MassSpecLibraryLoadFromDatabaseTask loadTask = new MassSpecLibraryLoadFromDatabaseTask(activeDatabaseLibrary);
			loadTask.addTaskListener(this);
			ClusterFinderCore.getTaskController().addTask(loadTask);
		}
	}

	/**
	 * Errors are collected first so that a missing name and a missing polarity are reported
	 * together in one message, one per line. An empty description falls back to the name: name
	 * "Lipids" with a blank description is stored with description "Lipids".
	 */
	private void createNewLibrary() {

		ArrayList<String> errors = new ArrayList<String>();
		String libname = newLibraryDialog.getLibraryName();
		if (libname.isEmpty())
			errors.add("Please provide a name for the new library!");

		String libDescription = newLibraryDialog.getLibraryDescription();
		if (libDescription.isEmpty())
			libDescription = libname;

		Polarity polarity = newLibraryDialog.getLibraryPolarity();
		if (polarity == null)
			errors.add("Please select acquisition method polarity for the new library!");

		if (!errors.isEmpty()) {
			MessageBox.showErrorMsg(StringUtils.join(errors, '\n'), newLibraryDialog);
			return;
		}

		String libId = null;

		// If createLibrary throws, an error dialog is shown and libId stays null, so nothing is
		// loaded, but the dialog is still hidden at the end.
		try {
			libId = DatabaseUtils.createLibrary(libname, libDescription, polarity);
			libListTable.clearTable();
			this.setTitle(dialogTitle + ": " + libname);
			clearInformation();
		} catch (Exception e) {
			new ErrorDialog("Failed to create new library!", e);
		}

		// After creation the selector is told about the new id, the record is read back from the
		// database, and the empty library is loaded through the same task path used for existing
		// libraries.
		if (libId != null) {
			openDatabaseLibraryDialog.setActiveLibrary(libId, polarity);
			try {
				activeDatabaseLibrary = DatabaseUtils.getLibraryFromDatabaseById(libId);
				loadLibraryFromDatabase();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		newLibraryDialog.setVisible(false);
	}

	/**
	 * Uses the same checks and description fallback as createNewLibrary. The new values are set on
	 * the in-memory record before updateLibrary runs, and the title changes only if the update
	 * succeeds; the dialog is hidden in both cases.
	 */
	private void editLibraryInformation() {

		if (activeDatabaseLibrary == null)
			return;

		ArrayList<String> errors = new ArrayList<String>();
		String libname = newLibraryDialog.getLibraryName();
		if (libname.isEmpty())
			errors.add("Please provide a name for the new library!");

		String libDescription = newLibraryDialog.getLibraryDescription();
		if (libDescription.isEmpty())
			libDescription = libname;

		Polarity polarity = newLibraryDialog.getLibraryPolarity();

		if (polarity == null)
			errors.add("Please select acquisition method polarity for the new library!");

		if (!errors.isEmpty()) {
			MessageBox.showErrorMsg(StringUtils.join(errors, '\n'), newLibraryDialog);
			return;
		}


		activeDatabaseLibrary.setLibraryName(libname);
		activeDatabaseLibrary.setLibraryDescription(libDescription);
		activeDatabaseLibrary.setPolarity(polarity);

		try {
			DatabaseUtils.updateLibrary(activeDatabaseLibrary);
			this.setTitle(dialogTitle + ": " + activeDatabaseLibrary.getLibraryName());
		} catch (Exception e) {
			MessageBox.showErrorMsg("Failed to edit information for " + activeDatabaseLibrary.getLibraryName(), newLibraryDialog);
			e.printStackTrace();
		}

		newLibraryDialog.setVisible(false);

	}

	/**
	 * Features are collected from the selected view rows, column 2, after confirmation. The order
	 * is database delete, in-memory removal, then table rows, so an exception in the database call
	 * leaves the library object and the table unchanged.
	 */
	private void deleteSelectedEntriesFromLibrary() {

		int[] selectedRows = libListTable.getSelectedRows();
		if (selectedRows.length > 0) {

			int choice = MessageBox.showStrongWarningMsg("This operation will IRREVERSIBLY remove selected features and their annotations!\nConfirm delete?\n", this);
			if (choice == 0) {


				ArrayList<LibraryFeature> toDelete = new ArrayList<LibraryFeature>();

				for (int i : selectedRows) {
					toDelete.add((LibraryFeature) libListTable.getValueAt(i, 2));
				}

				clearInformation();

				try {
					DatabaseUtils.deleteFeatures(toDelete);
					activeCompoundLibrary.removeLibraryFeatures(toDelete);
					libListTable.deleteSelectedRows();
				} catch (Exception e) {
					new ErrorDialog("Failed to delete  selected features from the library!", e);
				}
			}
		}
	}

	private void setDatabaseLocked(boolean locked) {

	}

	/**
	 * Walks the view rows, so only entries that pass the table's current filter are exported, in
	 * display order; each view index is converted to a model index before reading column 2.
	 * Inactive entries are kept. For a library called "Lipids" the export name is "Filtered
	 * Lipids".
	 */
	private void exportFilteredLibrary() {

		if (activeDatabaseLibrary != null) {
			ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
			ArrayList<LibraryFeature> lFeatures = new ArrayList<>();
			String libraryName = "Filtered " + activeDatabaseLibrary.getLibraryName();
			for (int row = 0; row < libListTable.getRowCount(); row++) {
				Object feature = libListTable.getModel().getValueAt(libListTable.convertRowIndexToModel(row), 2);
				if (feature instanceof CompoundFeature) {
					cFeatures.add((CompoundFeature) feature);
				}
				if (feature instanceof LibraryFeature) {
					lFeatures.add((LibraryFeature) feature);
				}
			}

			libraryDumpFrame.setExportFeatures(cFeatures, lFeatures);
			libraryDumpFrame.setLibraryName(libraryName);
			libraryDumpFrame.setLocationRelativeTo(this);
			libraryDumpFrame.setVisible(true);
		}
	}

	/**
	 * Walks every model row, ignoring any filter or sort, and keeps only active features. A
	 * feature that is both a CompoundFeature and a LibraryFeature goes into both lists. The name,
	 * description and id fields of the export frame are filled after it is shown.
	 */
	private void exportLibrary() {


		if (activeDatabaseLibrary != null) {
			ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
			ArrayList<LibraryFeature> lFeatures = new ArrayList<>();
			for (int row = 0; row < libListTable.getModel().getRowCount(); row++) {
				Object feature = libListTable.getModel().getValueAt(row, 2);
				if (feature instanceof CompoundFeature && ((CompoundFeature) feature).isActive()) {
					cFeatures.add((CompoundFeature) feature);
				}
				if (feature instanceof LibraryFeature && ((LibraryFeature) feature).isActive()) {
					lFeatures.add((LibraryFeature) feature);
				}
			}
			libraryDumpFrame.setExportFeatures(cFeatures, lFeatures);

			libraryDumpFrame.setLibraryName(activeDatabaseLibrary.getLibraryName());
			libraryDumpFrame.setLocationRelativeTo(this);
			libraryDumpFrame.setVisible(true);

			if (activeDatabaseLibrary != null) {
				libraryDumpFrame.setLibraryNameField(activeDatabaseLibrary.getLibraryName());
				libraryDumpFrame.setLibraryDescriptionField(activeDatabaseLibrary.getLibraryDescription());
				libraryDumpFrame.setLibraryIdField(activeDatabaseLibrary.getLibraryId());
			}
			else if (activeCompoundLibrary != null) {
				libraryDumpFrame.setLibraryNameField(activeCompoundLibrary.getLibraryName());
				libraryDumpFrame.setLibraryDescriptionField(activeCompoundLibrary.getLibraryDescription());
				libraryDumpFrame.setLibraryIdField(activeCompoundLibrary.getLibraryId());
			}
		}
	}

	/**
	 * After confirmation, clears the table, the in-memory features and the panels, then queues the
	 * database clear. The task has no listener, so no completion message appears, and the library
	 * record itself stays open.
	 */
	private void clearLibrary() {

		if (activeDatabaseLibrary != null) {
			int choice = MessageBox.showStrongWarningMsg("This operation will IRREVERSIBLY remove all library features and annotations!\nAre you sure you want to delete all entries from " + activeDatabaseLibrary.getLibraryName() + " library?\n", this);
			if (choice == 0) {
				libListTable.clearTable();
				activeCompoundLibrary.clearFeatures();
				clearInformation();

				ClearLibraryTask task = new ClearLibraryTask(activeDatabaseLibrary);
				ClusterFinderCore.getTaskController().addTask(task);
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {

		if (e.getSource() instanceof JComboBox) {
			if (e.getStateChange() == ItemEvent.SELECTED) {

				CompoundLibrary selected = (CompoundLibrary) e.getItem();
				if (!selected.equals(activeCompoundLibrary)) {

					clearPanel();

					activeCompoundLibrary = selected;

					if (activeCompoundLibrary != null) {
						this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
						try {
							activeDatabaseLibrary = DatabaseUtils.getLibraryFromDatabaseById(activeCompoundLibrary.getLibraryId());
						} catch (Exception ex) {
							ex.printStackTrace();
						}

						libListTable = new DbLibTable(this);
						libListTable.populateTableFromExternalLibrary(activeCompoundLibrary);
						libListScroll.add(libListTable);
						libListScroll.setViewportView(libListTable);

						this.setTitle(dialogTitle + ": " + activeCompoundLibrary.getLibraryName());
						this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));

						//check linked status
						ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
						// Each early return marks the library as unlinked: no project, no active
						// method, or no library mapped to that method.
						if (project == null) {
							toolbar.updateLinkedStatus(false);
							return;
						}
						else {
							if (project.getActiveAcquisitionMethod() == null) {
								toolbar.updateLinkedStatus(false);
								return;
							}

							CompoundLibrary projectActiveLib = project.getCompoundLibraryForMethod(project.getActiveAcquisitionMethod());
							if (projectActiveLib == null) {
								toolbar.updateLinkedStatus(false);
								return;
							}
							toolbar.updateLinkedStatus(projectActiveLib.equals(activeCompoundLibrary));
						}

					}
				}
			}
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);

		if (!painted) {
			painted = true;
			mainSplitPane.setDividerLocation(0.7);
			mainSplitPane.setResizeWeight(0.7);
			editorSplitPanel.setDividerLocation(0.5);
			editorSplitPanel.setResizeWeight(0.5);
			infoSplitPane.setDividerLocation(0.35);
			infoSplitPane.setResizeWeight(0.35);
		}
	}

	@Override
	public void valueChanged(ListSelectionEvent event) {

		if (event.getSource().getClass().equals(DefaultListSelectionModel.class)) {
			DefaultListSelectionModel sm = (DefaultListSelectionModel) event.getSource();
			if (sm.equals(libListTable.getSelectionModel())) {

				if (libListTable.getSelectedRow() != -1) {
					LibraryFeature selectedFeature = (LibraryFeature) libListTable.getValueAt(libListTable.getSelectedRow(), 2);

					if (selectedFeature != null) {
						loadLibraryFeature(selectedFeature);
						compoundEditorPanel.loadFeatureData(selectedFeature);
					}
				}
			}
		}
	}

	/**
	 * Redraws the model row of the given feature and selects it again, so the table shows the
	 * feature's edited values.
	 */
	public void updateFeatureData(LibraryFeature lf) {

		((DbLibTableModel) libListTable.getModel()).updateRow(lf);
		libListTable.selectFeature(lf);
	}

	/**
	 * Clears the display first, so a feature without MS or MS/MS data shows an empty chart rather
	 * than the previous feature's spectrum. The autoscale is restored before adding data so the
	 * plot fits the new spectrum. The structure is drawn from the feature's SMILES string.
	 */
	private void loadLibraryFeature(LibraryFeature lf) {

		clearDataPanels();

		if (lf.getCompleteMs().length > 0) {
			msPanel.getChartPanel().restoreAutoBounds();
			ScanDataSet featureMs = new ScanDataSet("MS", lf.getCompleteMs());
			msPanel.addCompoundFeatureSpectrum(featureMs);
		}
		else
			msPanel.clearChart();

		if (lf.getCompleteMsMs().length > 0) {
			msmsPanel.getChartPanel().restoreAutoBounds();
			((MsMsTableModel) msMsScanTable.getModel()).addDataPoints(lf.getCompleteMsMs());
			msmsPanel.addMsMSDataPoints(lf.getCompleteMsMs());
		}
		else
			msmsPanel.clearChart();

		populateErrorsTableFromLibraryFeature(lf);
		structurePanel.loadStructureFromSmiles(lf.getChemicalEntity().getSmiles());

	}

	/**
	 * Rebuilds the match metrics model from the feature and sorts it ascending on column 1.
	 */
	private void populateErrorsTableFromLibraryFeature(LibraryFeature lf) {

		((MatchMetricsTableModel) matchMetricsTable.getModel()).setModelFromLibraryFeature(lf);
		matchMetricsTable.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
	}

	/**
	 * Empties the charts, both tables and the structure view but leaves the compound editor;
	 * clearInformation also resets the editor panel.
	 */
	public void clearDataPanels() {

		msPanel.getChartPanel().removeAllDataSets();
		msmsPanel.getChartPanel().removeAllDataSets();
		((MatchMetricsTableModel) matchMetricsTable.getModel()).setRowCount(0);
		((MsMsTableModel) msMsScanTable.getModel()).setRowCount(0);
		structurePanel.clearPanel();
	}

	@Override
	public void statusChanged(TaskEvent e) {

		if (e.getStatus() == TaskStatus.FINISHED) {
			setEnabled(false);
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			if (e.getSource().getClass().equals(MassSpecLibraryDatabaseImportTask.class)) {
				MassSpecLibraryDatabaseImportTask task = (MassSpecLibraryDatabaseImportTask) e.getSource();
				finalizeLibraryFileImport(task);
			}

			if (e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class)) {
				MassSpecLibraryLoadFromDatabaseTask task = (MassSpecLibraryLoadFromDatabaseTask) e.getSource();
				finalizeLibraryDatabaseImport(task);
			}

			if (e.getSource().getClass().equals(BatchLibraryExportTask.class)) {
				MessageBox.showInfoMsg("Libraries exported to \n" + batchLibraryExportDialog.getExportDirectory().getPath(), this);
			}

			// After a database dump is saved or loaded, the progress window is hidden and the task
			// controller's queue is cleared.
			if (e.getSource().getClass().equals(DatabaseUpgradeSaveTask.class)) {
				MessageBox.showInfoMsg("Database dump created\nYou can now use it to transfer the data to the new version of the software.", this);
				ClusterFinderCore.getMainWindow().hideProgressWindow();
				((TaskControllerImpl) ClusterFinderCore.getTaskController()).getTaskQueue().clear();
			}

			if (e.getSource().getClass().equals(DatabaseUpgradeLoadTask.class)) {
				MessageBox.showInfoMsg("Database dump loaded\nYou can now use libraries, methods and adducts from your previous version of software.", this);
				ClusterFinderCore.getMainWindow().hideProgressWindow();
				((TaskControllerImpl) ClusterFinderCore.getTaskController()).getTaskQueue().clear();
			}

			this.setCursor(Cursor.getDefaultCursor());
			this.toFront();
			setEnabled(true);

		}
	}


	/**
	 * Takes the loaded library from the task, copies the database record's polarity onto each
	 * feature, and rebuilds the table. The linked state is true only when the project's active
	 * method maps to a library with the same library id; here ids are compared rather than the
	 * objects.
	 */
	private void finalizeLibraryDatabaseImport(MassSpecLibraryLoadFromDatabaseTask task) {

		clearInformation();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		activeCompoundLibrary = task.getActiveLibrary();
		this.setTitle(dialogTitle + ": " + activeCompoundLibrary.getLibraryName());

		for (LibraryFeature lf : activeCompoundLibrary.getFeatures()) {
			lf.setPolarity(activeDatabaseLibrary.getPolarity());
			lf.setPolarity(activeDatabaseLibrary.getPolarity());
		}

		libListTable = new DbLibTable(this);
		libListTable.populateTableFromExternalLibrary(activeCompoundLibrary);
		libListScroll.add(libListTable);
		libListScroll.setViewportView(libListTable);

		//check linked status
		ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
		toolbar.updateLinkedStatus(false);
		if (project != null) {
			if (project.getActiveAcquisitionMethod() != null) {
				if (project.getCompoundLibraryForMethod(project.getActiveAcquisitionMethod()) != null) {
					if (project.getCompoundLibraryForMethod(project.getActiveAcquisitionMethod()).getLibraryId().equals(activeCompoundLibrary.getLibraryId()))
						toolbar.updateLinkedStatus(true);
					else
						toolbar.updateLinkedStatus(false);
				}
				else
					toolbar.updateLinkedStatus(false);
			}
			else
				toolbar.updateLinkedStatus(false);
		}
		else
			toolbar.updateLinkedStatus(false);
	}

	/**
	 * If no library is open, the task's library becomes the active one. Otherwise its features get
	 * the database record's polarity and are appended to the open library, so the rebuilt table
	 * shows the old entries plus the imported ones.
	 */
	private void finalizeLibraryFileImport(MassSpecLibraryDatabaseImportTask task) {

		clearInformation();
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		CompoundLibrary newLibrary = task.getActiveLibrary();

		if (activeCompoundLibrary == null) {
			activeCompoundLibrary = task.getActiveLibrary();
		}
		else {
			for (LibraryFeature lf : newLibrary.getFeatures()) {
				lf.setPolarity(activeDatabaseLibrary.getPolarity());
				lf.setPolarity(activeDatabaseLibrary.getPolarity());
				activeCompoundLibrary.addLibraryFeature(lf);
			}
		}

		setEnabled(false);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		this.setTitle(dialogTitle + ": " + activeCompoundLibrary.getLibraryName());
		libListTable = new DbLibTable(this);
		libListTable.populateTableFromExternalLibrary(activeCompoundLibrary);
		libListScroll.add(libListTable);
		libListScroll.setViewportView(libListTable);

		this.setCursor(Cursor.getDefaultCursor());
		setEnabled(true);

	}

	/**
	 * Resets the compound editor and every display panel and table on the right side; the feature
	 * table and both library fields are left as they are.
	 */
	private void clearInformation() {

		compoundEditorPanel.clearPanel();
		msPanel.clearPanel();
		structurePanel.clearPanel();
		msmsPanel.clearPanel();
		msMsScanTable.clearTable();
		matchMetricsTable.clearTable();
	}

	@Override
	public void windowOpened(WindowEvent e) {

	}

	@Override
	public void windowClosing(WindowEvent e) {
	}

	@Override
	public void windowClosed(WindowEvent e) {
	}

	@Override
	public void windowIconified(WindowEvent e) {

	}

	@Override
	public void windowDeiconified(WindowEvent e) {

	}

	@Override
	public void windowActivated(WindowEvent e) {

	}

	@Override
	public void windowDeactivated(WindowEvent e) {
	}

	public DatabaseLibrary getActiveDatabaseLibrary() {
		return activeDatabaseLibrary;
	}

	public void setActiveDatabaseLibrary(DatabaseLibrary activeDatabaseLibrary) {
		this.activeDatabaseLibrary = activeDatabaseLibrary;
	}

	/**
	 * Sets the field to null first, so a failed lookup leaves no library active instead of the
	 * previous one.
	 */
	public void setActiveDatabaseLibraryFromId(String libraryId) {
		activeDatabaseLibrary = null;
		try {
			activeDatabaseLibrary = DatabaseUtils.getLibraryFromDatabaseById(libraryId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties the table and the panels and resets the title but keeps both library fields;
	 * resetPanel also clears those fields.
	 */
	public void clearPanel() {
		libListTable.clearTable();
		clearInformation();
		this.setTitle(dialogTitle);
	}

	public void resetPanel() {
		openDatabaseLibraryDialog.resetDialog();
		clearPanel();
		activeDatabaseLibrary = null;;
		activeCompoundLibrary = null;
	}

	public void loadMsMlsLibraryForActiveMethod() {
	}

	/**
	 * Starts in the home directory preference, or in the user's home folder when that preference
	 * is null or the folder no longer exists. The suggested file name is the current date
	 * formatted by UpgradeContainer, followed by "-CFDatabaseDump." and the dump extension. An
	 * open dialog with its own button text is used as the save prompt.
	 */
	public void createDbDump() {
		File projectDirectory = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
		if (projectDirectory != null) {
			if (!projectDirectory.exists()) projectDirectory = new File(System.getProperty("user.home"));
		}
		else projectDirectory = new File(System.getProperty("user.home"));

		final JFileChooser chooser = new JFileChooser(projectDirectory);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileNameExtensionFilter("CF database dump", ClusterFinderCore.dbDumpExtension));
		chooser.setSelectedFile(new File(UpgradeContainer.dateFormat.format(new Date()) +
			"-CFDatabaseDump." +
			ClusterFinderCore.dbDumpExtension));
		chooser.setApproveButtonText("Save database dump");
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File dumpFile = chooser.getSelectedFile();
			if (dumpFile != null) {
				DatabaseUpgradeSaveTask task = new DatabaseUpgradeSaveTask(dumpFile);
				task.addTaskListener(this);
				ClusterFinderCore.getTaskController().addTask(task);
			}
		}
	}

	/**
	 * Before the file is chosen, every acquisition method in the current project loses its library
	 * mapping, and the main window, the panel and the toolbar are updated; this happens even if
	 * the user then cancels the file chooser. The dump is loaded by a queued task that reports
	 * back through statusChanged.
	 */
	public void loadDbDumpFunction() {
		ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
		if (project != null) {
			for (AcquisitionMethod m : project.getAcquisitionMethods()) {
				project.setCompoundLibraryForMethod(null, m);
			}
			ClusterFinderCore.getMainWindow().getMainPanel().refreshMethodData();
			clearPanel();
			toolbar.updateLinkedStatus(false);
		}

		File projectDirectory = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();
		if (projectDirectory != null) {
			if (!projectDirectory.exists()) projectDirectory = new File(System.getProperty("user.home"));
		}
		else projectDirectory = new File(System.getProperty("user.home"));

		final JFileChooser chooser = new JFileChooser(projectDirectory);
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileNameExtensionFilter("CF database dump", ClusterFinderCore.dbDumpExtension));
		chooser.setApproveButtonText("Load database");
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File dumpFile = chooser.getSelectedFile();
			if (dumpFile != null) {
				DatabaseUpgradeLoadTask task = new DatabaseUpgradeLoadTask(dumpFile);
				task.addTaskListener(this);
				ClusterFinderCore.getTaskController().addTask(task);
			}
		}
	}

	/**
	 * Asks for confirmation first because loading replaces user data in the database and unlinks
	 * the project's libraries; choice 0 means proceed.
	 */
	private void loadDbDump() {
		String message = "This procedure will replace any user-generated data in the database.\n" +
			"It will automatically unlink and remove all currently linked librariers in the active project.\n" +
			"Please use it only when upgrading to a new version of the software\n" +
			"before you start using the program for data analysis.\n" +
			"Do you want to proceed?\n";
		int choice = MessageBox.showChoiceMsg(message, this);

		if (choice == 0) {
			loadDbDumpFunction();
		}
	}
}
