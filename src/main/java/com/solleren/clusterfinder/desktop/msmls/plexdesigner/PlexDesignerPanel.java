/*
 * Swing panel for the multiplex designer. It builds one of two layouts from the current project's
 * type: library projects get nested split panes holding the sample list, the selected sample's
 * composition, the plate browser and the structure and compound details, while targeted analysis
 * projects get only the accordion of project details, raw data loading and sample-to-file mapping.
 * Toolbar and dialog commands reach actionPerformed as command strings, and table edits, list
 * selections and plate choices reach the matching listener methods. Task controller callbacks
 * finish multi-step flows such as saving before a new project, restoring analysis data and storing
 * loaded libraries. These methods share currentProject, activePlate and libraryMap.
 */
package com.solleren.clusterfinder.desktop.msmls.plexdesigner;

import com.javaswingcomponents.accordion.JSCAccordion;
import com.javaswingcomponents.accordion.TabOrientation;
import com.javaswingcomponents.accordion.plaf.basic.BasicAccordionUI;
import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.CompoundMultiplexPlate;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.LibraryProjectClass;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.StandardLibrary;
import com.solleren.clusterfinder.data.impl.CompoundMultiplexPlateImpl;
import com.solleren.clusterfinder.data.impl.ExperimentalSampleImpl;
import com.solleren.clusterfinder.desktop.StandardLibraryImport.FileLibraryImportDialog;
import com.solleren.clusterfinder.desktop.libeditor.CompoundDataPanel;
import com.solleren.clusterfinder.desktop.libeditor.StructurePanel;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.libexport.MlsLibraryExportDialog;
import com.solleren.clusterfinder.desktop.msmls.plexdesigner.libselect.MlsLibrarySelectorDialog;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.desktop.projectdetails.ProjectDefinitionDialogue;
import com.solleren.clusterfinder.desktop.projectdetails.ProjectDetailsPanel;
import com.solleren.clusterfinder.desktop.projectwizard.ProjectDefinitionStage;
import com.solleren.clusterfinder.desktop.projectwizard.SetupWizardDialog;
import com.solleren.clusterfinder.desktop.rawdataimport.DataImportPanel;
import com.solleren.clusterfinder.desktop.rawdataimport.RawFilesTableModel;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.io.csvexport.ExportType;
import com.solleren.clusterfinder.modules.io.csvexport.IroaLibraryExportModule;
import com.solleren.clusterfinder.modules.io.csvexport.IroaLibraryExportParameters;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.modules.projectmethods.projectload.NewProjectTask;
import com.solleren.clusterfinder.modules.projectmethods.projectload.ProjectFileChooser;
import com.solleren.clusterfinder.modules.projectmethods.projectload.RestoreProjectAnalysisDataTask;
import com.solleren.clusterfinder.modules.projectmethods.projectsave.ProjectSaveTask;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.taskcontrol.impl.TaskControllerImpl;
import com.solleren.clusterfinder.utils.ImagePanel;
import com.solleren.clusterfinder.utils.LibraryUtils;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.gui.table.TableCellListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Main panel for multiplex designer
 *
 */
@SuppressWarnings("serial")
public class PlexDesignerPanel extends JPanel implements ActionListener,
		TaskListener, TaskControlListener, CellEditorListener, ItemListener,
		ListSelectionListener, TableModelListener{

	/**
	 * Wizard for defining a new project. createNewProject disposes any previous one and builds a
	 * fresh one each time.
	 */
	private SetupWizardDialog setupWizardFrame;
	/**
	 * Modal dialog that shows a loading image. It is built once and kept across layout rebuilds
	 * because initPanel only creates it while the field is null.
	 */
	private JDialog loadProgressFrame;	
	/**
	 * Refreshed from the core at construction, createNewProject, allTasksFinished and
	 * activateNewProject, and replaced by the NewProjectTask result when that task finishes.
	 */
	private ClusterFinderProjectImpl currentProject;
	/**
	 * Storable wrapper created in allTasksFinished after a project load. restoreAnalysisData does
	 * nothing while it is null.
	 */
	private ClusterFinderStorableProjectImpl newStorableProject;
	/**
	 * Selects which layout initPanel builds. setLayoutForProjectType compares it with the
	 * project's type and rebuilds only when they differ.
	 */
	private ProjectType activeProjectType;

	private PlexDesignerToolbar plexDesignerToolbar;

	private JSplitPane mainSplitPane;
	private JSplitPane plexSamplePlateSplitPane;
	private JSplitPane sampleCompositionSplitPane;
	private JSplitPane plateCpdInfoSplitPane;
	private JSplitPane sampleAssignmentSplitPane;

	private JScrollPane plexSamplesScrollPane;
	private JScrollPane sampleCompositionScrollPane;
	private JScrollPane sampleFileAssignmentScrollPane;

	private PlexPlatePanel plexPlatePanel;
	private StructurePanel structurePanel;
	private CompoundDataPanel compoundDataPanel;
	private PlexSampleAssignmentTable plexSampleAssignmentTable;
	private PlexSampleAssignmentTableModel plexSampleAssignmentTableModel;
	private PlexSampleListTable plexSampleListTable;
	private PlexSampleComponentsTable plexSampleComponentsTable;
	/**
	 * One-shot flag so that paint applies the split pane proportions only on the first paint.
	 */
	private boolean painted;
	/**
	 * Plate currently shown in the plate panel and the plate map. It is replaced on a plate
	 * selection, a library switch and initMultiplexPlates, and addCompound reads its selected
	 * entities.
	 */
	private CompoundMultiplexPlate activePlate;	
	private ProjectDetailsPanel projectDetailsPanel;
	private DataImportPanel dataImportPanel;
	private ProjectDefinitionDialogue projectDetailsEditor;	
	/**
	 * Plate ids for the active library. initMultiplexPlates loads only the first one.
	 */
	private String [] plateIds; 	
	private Action plateMapAction;
	/**
	 * Set by createNewProject just before it saves. statusChanged checks it when a ProjectSaveTask
	 * finishes, then closes the project, shows the wizard and clears it, so ordinary saves don't
	 * trigger that path.
	 */
	private boolean initNewProject;

	// data load/accordion panel
	private JPanel pdWrapper;
	private JSCAccordion accordion;

	private FileLibraryImportDialog stdLibraryImporterFrame;
	private LibMergerFrame libMergerFrame;

	/**
	 * Set to true when a restore task is submitted and reset to false by the constructor.
	 */
	private boolean restoringData;
	private ProjectFileChooser pfc;
	
	/**
	 * The only filter offered by the results export chooser, which restricts it to .tsv files.
	 */
	private final static FileFilter exportFilters[] = { new FileNameExtensionFilter("Data export files", "tsv") };

    /**
     * Command strings matched in actionPerformed. A sender must use exactly this text for its
     * command to be handled.
     */
    public final static String EDIT_PROJECT_INFO = "Edit project details";
    public final static String SWITCH_MLS_LIBRARY_DIALOG = "Show \"Switch MLS library\" dialog";
    public final static String SWITCH_MLS_LIBRARY = "Switch MLS library";
    public final static String ADD_MULTIPLE_SAMPLES = "Add multiple samples";
    public final static String ADD_SAMPLE = "Add single sample";
    public final static String REMOVE_SELECTED_SAMPLES = "Delete selected samples";
    public final static String RUN_COMPOUND_SEARCH = "Find library compounds";
    public final static String IMPORT_LIBRARY = "Load compound library";
    public final static String EXPORT_RESULTS = "Export results";
    public final static String TOGGLE_LIB_PANEL = "Show/hide library panel";
    public final static String SHOW_LIB_MERGE_PANEL = "Show library merging panel";

    /**
     * Commands for editing the composition of the selected sample.
     */
    public final static String APPLY_DSIGN_CHANGES = "Apply changes to file assignment";
    public final static String ADD_COMPOUND = "Add selected compounds to sample";
    public final static String REMOVE_SELECTED_COMPOUNDS = "Remove selected compounds from sample";
    public final static String REMOVE_ALL_COMPOUNDS = "Remove all compounds from sample";

	/**
	 * Library per acquisition method, filled when a MassSpecLibraryLoadFromDatabaseTask finishes.
	 * A later load for the same method replaces the earlier entry, and loadProject empties the map
	 * before loading another project.
	 */
	private HashMap<AcquisitionMethod, CompoundLibrary> libraryMap;
	/**
	 * Built fresh for each SWITCH_MLS_LIBRARY_DIALOG command. switchMlsLibrary reads its
	 * selection, so that command must have run first.
	 */
	private MlsLibrarySelectorDialog mlsLibrarySelectorDialog;

	/**
	 *  Constructor
	 */
	public PlexDesignerPanel() {
		setLayout(new BorderLayout(0, 0));
		// The core must already hold a project of the ClusterFinderProjectImpl type, or the cast
		// fails. Its type decides which layout initPanel builds.
		currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
		activeProjectType = currentProject.getProjectType();		
		initPanel();		
		restoringData = false;
		libraryMap = new HashMap<>();
	}

	/**
	 * Builds the whole content from scratch. removeAll lets a second call, made on a project type
	 * change, replace the earlier layout instead of stacking on it. Only library projects get the
	 * split panes, the sample list and composition tables, the plate panel, the structure and
	 * compound panels and the merger frame, so those fields stay unset for a targeted project
	 * unless an earlier build created them.
	 */
	private void initPanel() {

		removeAll();
		
		plexDesignerToolbar = new PlexDesignerToolbar(this, activeProjectType);
		add(plexDesignerToolbar, BorderLayout.NORTH);

		// Library layout: left accordion, then the right side split vertically into the sample
		// tables on top and the plate with compound details below.
		if(activeProjectType.equals(ProjectType.LIBRARY_PROJECT)) {
			mainSplitPane = new JSplitPane();
			// These proportions are repeated in paint once the panel has a real size.
			mainSplitPane.setDividerLocation(0.3);
			mainSplitPane.setResizeWeight(0.3);
			mainSplitPane.setDividerSize(10);
			mainSplitPane.setOneTouchExpandable(true);		
			add(mainSplitPane, BorderLayout.CENTER);

			plexSamplePlateSplitPane = new JSplitPane();
			plexSamplePlateSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
			plexSamplePlateSplitPane.setDividerSize(10);
			plexSamplePlateSplitPane.setOneTouchExpandable(true);
			plexSamplePlateSplitPane.setDividerLocation(0.5);		
			plexSamplePlateSplitPane.setResizeWeight(0.5);
			plexSamplePlateSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			mainSplitPane.setRightComponent(plexSamplePlateSplitPane);

			sampleCompositionSplitPane = new JSplitPane();
			sampleCompositionSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
			sampleCompositionSplitPane.setDividerSize(2);
			sampleCompositionSplitPane.setDividerLocation(0.4);
			sampleCompositionSplitPane.setResizeWeight(0.4);
			sampleCompositionSplitPane.setDividerSize(10);
			sampleCompositionSplitPane.setOneTouchExpandable(true);
			plexSamplePlateSplitPane.setLeftComponent(sampleCompositionSplitPane);

			plexSampleListTable = new PlexSampleListTable(this);
			plexSamplesScrollPane = new JScrollPane(plexSampleListTable);
			plexSamplesScrollPane.setPreferredSize(new Dimension(200, 200));
			plexSamplesScrollPane.setMinimumSize(new Dimension(200, 100));

			plexSamplesScrollPane.setViewportView(plexSampleListTable);
			plexSamplesScrollPane.setBorder(new TitledBorder(null, "Multiplex samples", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			sampleCompositionSplitPane.setLeftComponent(plexSamplesScrollPane);

			plexSampleComponentsTable = new PlexSampleComponentsTable(this);
			sampleCompositionScrollPane = new JScrollPane(plexSampleComponentsTable);
			sampleCompositionScrollPane.setViewportView(plexSampleComponentsTable);
			sampleCompositionScrollPane.setBorder(new TitledBorder(null, "Selected sample composition", TitledBorder.LEADING, TitledBorder.TOP, null, null));
			sampleCompositionSplitPane.setRightComponent(sampleCompositionScrollPane);

			plateCpdInfoSplitPane = new JSplitPane();
			plateCpdInfoSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
			plateCpdInfoSplitPane.setDividerSize(2);
			plateCpdInfoSplitPane.setDividerLocation(0.7);		
			plateCpdInfoSplitPane.setResizeWeight(0.7);
			plateCpdInfoSplitPane.setDividerSize(10);
			plateCpdInfoSplitPane.setOneTouchExpandable(true);
			plexSamplePlateSplitPane.setRightComponent(plateCpdInfoSplitPane);

			plexPlatePanel = new PlexPlatePanel(this);
			plateCpdInfoSplitPane.setLeftComponent(plexPlatePanel);

			// Must run after plexPlatePanel exists, because it installs the action on that panel.
			definePlateMapActions();

			sampleAssignmentSplitPane = new JSplitPane();
			sampleAssignmentSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
			sampleAssignmentSplitPane.setDividerSize(2);		
			sampleAssignmentSplitPane.setDividerLocation(0.7);
			sampleAssignmentSplitPane.setResizeWeight(0.7);
			sampleAssignmentSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			sampleAssignmentSplitPane.setDividerSize(10);
			sampleAssignmentSplitPane.setOneTouchExpandable(true);
			plateCpdInfoSplitPane.setRightComponent(sampleAssignmentSplitPane);

			structurePanel = new StructurePanel();
			sampleAssignmentSplitPane.setLeftComponent(structurePanel);

			compoundDataPanel = new CompoundDataPanel();
			sampleAssignmentSplitPane.setRightComponent(compoundDataPanel);

			libMergerFrame = new LibMergerFrame();
		}
		// The sample-to-file mapping table is built for both project types and always sits in the
		// accordion's third tab.
		plexSampleAssignmentTableModel = new PlexSampleAssignmentTableModel();
		plexSampleAssignmentTable = new PlexSampleAssignmentTable(this);		
		plexSampleAssignmentTable.setModel(plexSampleAssignmentTableModel);

		sampleFileAssignmentScrollPane = new JScrollPane(plexSampleAssignmentTable);
		sampleFileAssignmentScrollPane.setViewportView(plexSampleAssignmentTable);
		sampleFileAssignmentScrollPane.setBorder(new TitledBorder(null, "Samples to data files map", TitledBorder.LEADING, TitledBorder.TOP, null, null));

		dataImportPanel = new DataImportPanel(this);
		projectDetailsPanel = new ProjectDetailsPanel();

		pdWrapper = new JPanel(new FlowLayout());
		((FlowLayout)pdWrapper.getLayout()).setAlignment(FlowLayout.LEFT);	        
		pdWrapper.setAlignmentY(JComponent.TOP_ALIGNMENT);
		pdWrapper.setAlignmentX(JComponent.LEFT_ALIGNMENT);
		pdWrapper.add(projectDetailsPanel, BorderLayout.NORTH);

		// Vertical tabs with minimal padding so the accordion fits the narrow left column.
		BasicAccordionUI accui = new BasicAccordionUI();
		accui.setBackgroundPadding(0);
		accui.setTabPadding(2);

		accordion = new JSCAccordion();
		accordion.setUI(accui);
		accordion.setTabOrientation(TabOrientation.VERTICAL);
		// Tab order matters: other methods select tabs by index, with 0 for project details and 1
		// for raw data loading.
		accordion.addTab("Project details", pdWrapper);
		accordion.addTab("Load raw data", dataImportPanel);
		accordion.addTab("Assign files to multiplex samples", sampleFileAssignmentScrollPane);

		// In a library project the accordion fills the left side of the split. In a targeted
		// project it is added straight to the panel's BorderLayout center. Any other type places
		// no accordion.
		if(activeProjectType.equals(ProjectType.LIBRARY_PROJECT))
			mainSplitPane.setLeftComponent(accordion);

		if(activeProjectType.equals(ProjectType.TARGETED_ANALYSIS_PROJECT))
			add(accordion);

		revalidate();

		// The editor is created only once, so it survives layout rebuilds. The library import
		// dialog, by contrast, is rebuilt on every call and bound to the project current at that
		// moment.
		if(projectDetailsEditor == null) {
			projectDetailsEditor = new ProjectDefinitionDialogue(this);
			projectDetailsEditor.setVisible(false);
		}
		initStandardLibImporterFrame();
		if(loadProgressFrame == null)
			initLoadProgressFrame();		
	}

	private void initLoadProgressFrame() {	

		// Owned by the desktop window cast to Frame. Being modal, it blocks input to that window
		// while it is visible.
		loadProgressFrame = new JDialog((Frame)ClusterFinderCore.getDesktop(), "Loading project", true);
		loadProgressFrame.getContentPane().add(new ImagePanel(new File(ClusterFinderCore.iconDir+ "/image-loading.png")));
		loadProgressFrame.pack();

		loadProgressFrame.setVisible(false);		
	}

	/**
	 * Defines action to handle compound data/structure display for selected compound
	 */
	private void definePlateMapActions() {

		plateMapAction = new AbstractAction() {

			public void actionPerformed(ActionEvent e) {

				TableCellListener tcl = (TableCellListener) e.getSource();
				
				if(tcl.getNewValue() instanceof ChemicalEntity) {
					
					ChemicalEntity ce = (ChemicalEntity) tcl.getNewValue();
					
					if(!ce.isSelected()) {
						
						clearCompoundInformation();
					}
					else {

						compoundDataPanel.setPanelDataFromChemicalEntity(ce);
						structurePanel.loadStructureFromSmiles(ce.getSmiles());	
					}
				}
				if(tcl.getNewValue().getClass().equals(PlexPlateRow.class)) {

					plexPlatePanel.toggleRowSelection(tcl.getRow(), ((PlexPlateRow)tcl.getNewValue()).isSelected());
				}
			}
		};
		plexPlatePanel.setPlateMapAction(plateMapAction);		
	}
	
	/**
	 * Called by task controller on starting or completion of task
	 */
	public void statusChanged(TaskEvent e) {

		if (e.getStatus() == TaskStatus.FINISHED){
			//the project save task has just finished
			if (e.getSource().getClass().equals(ProjectSaveTask.class) && initNewProject) {

				// Part of the new-project flow begun in createNewProject: once the save has
				// completed, the old project's files are closed and the wizard is shown.
				closeProject();
				setupWizardFrame.setLocationRelativeTo(null);
				setupWizardFrame.setVisible(true);
				initNewProject = false;
			}
			//the restore project analysis data task has just finished
			if(e.getSource().getClass().equals(RestoreProjectAnalysisDataTask.class)) {

				// Returns the accordion to the details tab and rebuilds the data examiner's tree
				// grouped by type, with the compound feature branch expanded.
				accordion.setSelectedIndex(0);
				ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().clearDataPanels();
				ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().groupTreeByType();
				ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().expandCompoundFeatureBranch();
			}
			//the library import task has just finished
			if (e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class)) {
				// get the imported library from the task
				MassSpecLibraryLoadFromDatabaseTask task = (MassSpecLibraryLoadFromDatabaseTask) e.getSource();
				CompoundLibrary importedLibrary = task.getActiveLibrary();
				// store it by acquisition method
				libraryMap.put(task.getLibraryMethod(), importedLibrary);
			}
			// Makes the task's project the current one, activates it, hides the progress window
			// and empties the controller's remaining task queue.
			if(e.getSource().getClass().equals(NewProjectTask.class)){
				
				final NewProjectTask task = (NewProjectTask) e.getSource();
				currentProject = task.getCurrentProject();
				ClusterFinderCore.getProjectManager().setCurrentProject(currentProject);
				ClusterFinderCore.getProjectManager().activateCurrentProject();
				ClusterFinderCore.getMainWindow().hideProgressWindow();
				((TaskControllerImpl)ClusterFinderCore.getTaskController()).getTaskQueue().clear();
			}
		}
	}

	/**
	 * Called by task controller on completion of all active tasks
	 * @param atf boolean - true if all active tasks finished
	 */
	public void allTasksFinished(boolean atf) {
		// Runs only when all tasks have finished. The project loaded by the core is wrapped as a
		// storable project so restoreAnalysisData can later rebuild its analysis data.
		if(atf==true) {
			//all tasks finished
			currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();				
			
			newStorableProject = new ClusterFinderStorableProjectImpl(currentProject);
			ClusterFinderCore.getProjectManager().activateCurrentProject();
			// Removing the listener is queued to run on the event thread after this callback
			// returns. It removes the panel the main window reports as its designer panel, undoing
			// the registration made in loadProject.
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {

					ClusterFinderCore.getTaskController().removeTaskControlListener(ClusterFinderCore.getMainWindow().getMainPanel().getPlexDesignerPanel());
				}				
			});			
		}
	}

	/**
	 * Call after currentProject changes. It rebuilds the layout only if the project type differs
	 * from the one currently built.
	 */
	public void setLayoutForProjectType() {

		if(!activeProjectType.equals(currentProject.getProjectType())) {
			activeProjectType = currentProject.getProjectType();
			initPanel();
		}
	}

	/**
	 * Dispatches on the command text through a chain of independent ifs. Each string is distinct,
	 * so a command runs at most one handler. The literal strings below must match their senders
	 * exactly.
	 */
	public void actionPerformed(ActionEvent event) {

		String command = event.getActionCommand();
		if(command.equals(EDIT_PROJECT_INFO))
			editProjectInfo();
		if(command.equals(ADD_MULTIPLE_SAMPLES))
			addMultipleSamples();
		if(command.equals(ADD_SAMPLE))
			addSample();		
		if(command.equals(REMOVE_SELECTED_SAMPLES))
			removeSelectedSamples();

		if(command.equals(IMPORT_LIBRARY))
			importStandardLibrary();
		if(command.equals(EXPORT_RESULTS))
			exportTargetedSearchResults();
		if(command.equals(RUN_COMPOUND_SEARCH))
			ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().runCompoundSearch();
		if(command.equals(SHOW_LIB_MERGE_PANEL))
			showLibraryMerger();

		if(command.equals(ADD_COMPOUND))
			addCompound();
		if(command.equals(REMOVE_SELECTED_COMPOUNDS))
			removeSelectedCompounds();
		if(command.equals(REMOVE_ALL_COMPOUNDS))
			removeAllCompounds();

		if(command.equals("Save edited project information"))
			saveProjectInfoEdit();
		if(command.equals("Cancel editing project information"))
			projectDetailsEditor.setVisible(false);

		if(command.equals("Show help window")) {

			// A missing or failing help topic produces a warning instead of an exception.
			try {
				ClusterFinderCore.getContextManager().showTopic("plexDesigner");
			}
			catch (Exception e) {

				MessageBox.showWarningMsg("Help topic not available yet.");
			}
		}
		if(command.equals("RESTORE_ANALYSIS_DATA"))
			restoreAnalysisData();

		if(command.equals(SWITCH_MLS_LIBRARY_DIALOG)) {

			// The dialog is created anew each time and opens with the project's current library
			// preselected.
			mlsLibrarySelectorDialog = new MlsLibrarySelectorDialog(this);
			mlsLibrarySelectorDialog.selectLibrary(currentProject.getStandardLibraryId());

			mlsLibrarySelectorDialog.setLocationRelativeTo(this);
			mlsLibrarySelectorDialog.setVisible(true);

		}
		
		if(command.equals(SWITCH_MLS_LIBRARY)) {
			
			switchMlsLibrary();
		}

		if(command.equals("Export MLS library compounds in SDF format")) {

			MlsLibraryExportDialog libraryExportDialog = new MlsLibraryExportDialog();
			libraryExportDialog.setLocationRelativeTo(this);
			libraryExportDialog.setVisible(true);
		}
	}

	/**
	 * Works only for LIBRARY_GENERATION projects. No selection shows an error, and choosing the
	 * already active library just closes the dialog. Otherwise, after confirmation, it strips
	 * every compound from every sample, stores the new library id, reloads the sample list, loads
	 * the new library's first plate into the plate panel and plate map, updates the details panel
	 * and closes the dialog.
	 */
	private void switchMlsLibrary() {
		
		if (currentProject == null)
			return;
		
		if(!currentProject.getLibraryProjectClass().equals(LibraryProjectClass.LIBRARY_GENERATION))
			return;
		
		//get selected library
        StandardLibrary newLibrary = mlsLibrarySelectorDialog.getSelectedLibrary();
        
        if(newLibrary == null) {
        	
        	MessageBox.showErrorMsg("No library selected!", mlsLibrarySelectorDialog);
        	return;   
        }
        //close dialog if the active library was selected again
        if(newLibrary.getDatasetId() == currentProject.getStandardLibraryId()) {
        	
        	mlsLibrarySelectorDialog.setVisible(false);
        	return;
        }
        int result = MessageBox.showStrongWarningMsg("Do you want to change active mls library?\n"
        		+ "All existing compound/sample assignments will be lost!", mlsLibrarySelectorDialog);			

        // Only a result of 0 proceeds. Any other answer leaves the design unchanged and the dialog
        // open.
        if (result == 0) {
            //clear all 		
        	plexSampleComponentsTable.clearTable();
        	// Clears compound assignments from all samples, matching the warning that they are
        	// lost with the library change.
        	for (ExperimentalSample es : currentProject.getExperimentDesign().getAllSamples()) {
        		es.removeAllChemicalEntities();
        	}        	
            //set Id
        	currentProject.setStandardLibraryId(newLibrary.getDatasetId());
        	plexSampleListTable.setModelFromDesign(currentProject.getExperimentDesign());	        	
            //init multiplexing plates
            initMultiplexPlates(currentProject.getStandardLibraryId());
            plexPlatePanel.populateTablesFromPlate(activePlate);
            ClusterFinderCore.getDesktop().getMainPanel().getPlateMapPanel().loadPlate(activePlate, this.getActiveLibraryName());	 
            //properties
        	projectDetailsPanel.setValues(currentProject);
            mlsLibrarySelectorDialog.setVisible(false);
        	return;
        }        	
	}

	private void showLibraryMerger() {

		libMergerFrame.setLocationRelativeTo(this);
		libMergerFrame.setVisible(true);
	}

	/**
	 * Requires a storable project, which exists only after allTasksFinished has run for a load.
	 * The panel listens to the restore task, so statusChanged resets the view when it finishes.
	 */
	private void restoreAnalysisData() {

		if(newStorableProject != null) {

			accordion.setSelectedIndex(3);
			restoringData = true;
			ArrayList<Task> tasks = new ArrayList<Task>();
			RestoreProjectAnalysisDataTask restoreTask = new RestoreProjectAnalysisDataTask(newStorableProject);
			restoreTask.addTaskListener(this);
			tasks.add(restoreTask);
			ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[tasks.size()]));
		}
	}

	/**
	 * Only targeted analysis projects can export. The module's stored parameters are cloned, so
	 * setting the file and export type here leaves the configured defaults unchanged. runModule
	 * fills the task list, and those tasks are then submitted to the task controller.
	 */
	public void exportTargetedSearchResults() {
		
		if(ClusterFinderCore.getCurrentProject().getProjectType().equals(ProjectType.TARGETED_ANALYSIS_PROJECT) ) {
			
			File exportFile = getExportFile();
			
			if(exportFile != null) {			
				
				ClusterFinderProcessingModule libExportModule = ClusterFinderCore.getModuleInstance(IroaLibraryExportModule.class);
				ParameterSet moduleParameters = ClusterFinderCore.getConfiguration().getModuleParameters(libExportModule.getClass());
				ParameterSet parametersCopy = moduleParameters.cloneParameter();
				parametersCopy.getParameter(IroaLibraryExportParameters.LibFilename).setValue(exportFile);
				parametersCopy.getParameter(IroaLibraryExportParameters.exportType).setType(ExportType.MSMLS_SEARCH_RESULTS);
				ArrayList<Task> tasks = new ArrayList<Task>();	        
				libExportModule.runModule(parametersCopy, tasks);
				//Submit the export tasks for execution
				ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));
			}
			else
				MessageBox.showWarningMsg("Please specify export file!");
		}
		else
			MessageBox.showWarningMsg("Exporting search results requires a Sample analysis project.");
	}

	/**
	 * Returns null when the user cancels or declines to overwrite. The chooser starts in the
	 * project's "Results" folder and allows one .tsv file. Names lacking the suffix get ".tsv"
	 * appended, and the check is case-sensitive: "hits" becomes "hits.tsv", and "hits.TSV" becomes
	 * "hits.TSV.tsv".
	 */
	private File getExportFile() {
		
		JFileChooser chooser = new JFileChooser();
		File resultsDir = new File(".");
		File exportFile = null;
		
		chooser.setDialogTitle("Set results export file");
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		resultsDir = new File(ClusterFinderCore.getCurrentProject().getProjectInformation().getProjectPath() + File.separator + "Results");
		
		chooser.setCurrentDirectory(resultsDir);
				
		// Each filter is made the active one in turn, so the last filter in the array ends up
		// selected.
		for (FileFilter filter : exportFilters)
			chooser.setFileFilter(filter);
		
		if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
			
			exportFile = chooser.getSelectedFile();
			
			if (!exportFile.getName().endsWith(".tsv"))
				exportFile = new File(exportFile.getPath() + ".tsv");
	
			if ( exportFile.exists() ) {
				
				// The overwrite question is asked after the suffix has been added, so it checks
				// the file that will actually be written.
				int selectedValue = JOptionPane.showConfirmDialog(ClusterFinderCore.getMainWindow(), exportFile.getName() + " already exists, overwrite ?", "Question...", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
		
				if ( selectedValue != JOptionPane.YES_OPTION )
					exportFile = null;
			}
		}
		return exportFile;
	}

	/**
	 * Shows the dialog built by initStandardLibImporterFrame during the latest initPanel.
	 */
	private void importStandardLibrary() {
		
		stdLibraryImporterFrame.setLocationRelativeTo(this);
		stdLibraryImporterFrame.setVisible(true);		
	}

	/**
	 * Column 0 of each row holds the sample and the remaining columns hold its data files. Only
	 * cells holding a RawDataFile are added to that sample. Nothing here removes a file from a
	 * sample, so cells that have been emptied do not unassign anything.
	 */
	public void applyFileAssignmentChanges() {

		for (int i = 0; i < plexSampleAssignmentTable.getRowCount(); i++) {
			ExperimentalSample es = (ExperimentalSample) plexSampleAssignmentTable.getValueAt(i, 0);			
			for (int j = 1; j < plexSampleAssignmentTable.getColumnCount(); j++) {
				if (plexSampleAssignmentTable.getValueAt(i, j) instanceof RawDataFile) {
					RawDataFile df = (RawDataFile) plexSampleAssignmentTable.getValueAt(i, j);
					if (df != null) {
						//set file to sample data map
                        es.addDataFile(df);
					}
				}
			}
		}
	}

	/**
	 * Asks once, then empties every sample selected in the list. It clears the composition table
	 * outright instead of reloading it, because the selected samples now have no compounds.
	 */
	private void removeAllCompounds() {
		if (plexSampleListTable.getSelectedRowCount() > 0) {

			int choice = MessageBox.showChoiceMsg("Are you sure you want to remove all compounds from selected sample(s)?");
			if (choice == JOptionPane.YES_OPTION) {
				for (int i : plexSampleListTable.getSelectedRows()) {
					ExperimentalSample es = (ExperimentalSample) plexSampleListTable.getValueAt(i, 0);
					es.removeAllChemicalEntities();
				}
				((PlexSampleComponentsTableModel)plexSampleComponentsTable.getModel()).setNumRows(0);
			}
		}
	}

	/**
	 * Acts on the first selected sample only. Each selected composition row is converted from view
	 * to model index before its entity is looked up, so sorting the table doesn't remove the wrong
	 * compound. The entity is then removed from both the table model and the sample.
	 */
	private void removeSelectedCompounds() {
		if (plexSampleListTable.getSelectedRowCount() > 0 && plexSampleComponentsTable.getSelectedRowCount() > 0) {
			ExperimentalSample es = (ExperimentalSample) plexSampleListTable.getValueAt(plexSampleListTable.getSelectedRow(), 0);
			ArrayList <ChemicalEntity> toRemove = new ArrayList<>();

			for (int i : plexSampleComponentsTable.getSelectedRows()) {
				int modelRow = plexSampleComponentsTable.convertRowIndexToModel(i);
				ChemicalEntity cpd = ((PlexSampleComponentsTableModel) plexSampleComponentsTable.getModel()).getEntityAtRow(modelRow);
				((PlexSampleComponentsTableModel) plexSampleComponentsTable.getModel()).removeChemicalEntity(cpd);
				es.removeChemicalEntity(cpd);
				toRemove.add(cpd);
			} 
		}
	}

	/**
	 * Needs a selected sample, and uses the first selected row. A compound selected in the plate
	 * panel's table is added on its own. Otherwise every entity on the active plate flagged as
	 * selected is added and its flag cleared, and the plate panel and plate map are redrawn so the
	 * cleared flags show.
	 */
	private void addCompound() {

		int selectedRow = plexSampleListTable.getSelectedRow();
		if (selectedRow > -1) {
			ExperimentalSample es = (ExperimentalSample) plexSampleListTable.getValueAt(selectedRow, 0);
			ChemicalEntity ent = plexPlatePanel.getSelectedCompoundFromTable();

			if(ent != null) {
				es.addChemicalEntity(ent);
				plexSampleComponentsTable.setModelFromExperimentalSample(es);
			}
			else {
				
				for (ChemicalEntity ce : activePlate.getAllChemicalEntities()) {
					
					if (ce.isSelected()) {
						
						es.addChemicalEntity(ce);
						ce.setSelected(false);
					}
				}
				plexSampleComponentsTable.setModelFromExperimentalSample(es);
				plexPlatePanel.populateTablesFromPlate(activePlate);
				ClusterFinderCore.getDesktop().getMainPanel().getPlateMapPanel().loadPlate(activePlate, this.getActiveLibraryName());	
			}
		}
	}

	/**
	 * removes all selected sample from design
	 */
	private void removeSelectedSamples() {

		// Does nothing unless at least one row is selected in either the assignment table or the
		// sample list.
		if(plexSampleAssignmentTable.getSelectedRowCount() == 0 &&
				plexSampleListTable.getSelectedRowCount() == 0 )
			return;		

		int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected samples?");
		if (choice == JOptionPane.YES_OPTION) {

			// Samples selected in either table are removed from the core's design, and the tables
			// are reloaded from the design after each table's batch.
			if (plexSampleAssignmentTable.getSelectedRowCount() > 0) {
				int[] selectedRows = plexSampleAssignmentTable.getSelectedRows();
				int[] selectedModelRows = new int[selectedRows.length];
				int counter = 0;
				for (int i : selectedRows) {
					selectedModelRows[counter] = plexSampleAssignmentTable.convertRowIndexToModel(i);
					ExperimentalSample selectedSample = (ExperimentalSample) plexSampleAssignmentTable.getValueAt(i, 0);
					ClusterFinderCore.getExperimentDesign().removeSample(selectedSample);
					counter++;
				}
				showCurrentDesign();
			}

			if (plexSampleListTable.getSelectedRowCount() > 0) {
				int[] selectedRows = plexSampleListTable.getSelectedRows();
				int[] selectedModelRows = new int[selectedRows.length];
				int counter = 0;
				for (int i : selectedRows) {
					selectedModelRows[counter] = plexSampleListTable.convertRowIndexToModel(i);
					ExperimentalSample selectedSample = (ExperimentalSample) plexSampleListTable.getValueAt(i, 0);
					ClusterFinderCore.getExperimentDesign().removeSample(selectedSample);
					counter++;
				}
				showCurrentDesign();
			}

			// The composition table is emptied because the sample it showed may have been removed.
			plexSampleComponentsTable.clearTable();
		}
	}

	/**
	 * Reloads both sample tables from the core's current project. Use it after any change to the
	 * design made elsewhere.
	 */
	public void showCurrentDesign() {

		plexSampleListTable.setModelFromDesign(ClusterFinderCore.getCurrentProject().getExperimentDesign());
		plexSampleAssignmentTable.reloadCurrentDesign();
	}

	/**
	 * adds a new default sample
	 */
	private void addSample() {

		int sampleCount = ClusterFinderCore.getExperimentDesign().getAllSamples().length;
		String newSampleName = getSamplePrefixFromDesign() + " #" + String.format("%03d", sampleCount + 1); //automatically add # to end of names
		String sampleDesc = ""+ newSampleName;
		
		ExperimentalSample newSample = new ExperimentalSampleImpl(newSampleName, sampleDesc);
		ClusterFinderCore.getExperimentDesign().addSample(newSample);

		// add it to the file/sample mapping table
		plexSampleAssignmentTable.addExperimentalSample(newSample);
		plexSampleAssignmentTable.setPreferredScrollableViewportSize(plexSampleAssignmentTable.getPreferredSize());
		plexSampleAssignmentTable.scrollRectToVisible(plexSampleAssignmentTable.getCellRect(plexSampleAssignmentTable.getRowCount()-1, 0, true));   
		sampleFileAssignmentScrollPane.revalidate();

		//add it to the sample list table
		plexSampleListTable.addExperimentalSample(newSample);
		plexSampleListTable.setPreferredScrollableViewportSize(plexSampleListTable.getPreferredSize());
		plexSampleListTable.scrollRectToVisible(plexSampleListTable.getCellRect(plexSampleListTable.getRowCount()-1, 0, true));
		plexSamplesScrollPane.revalidate();
	}

	/**
	 * @return prefix for new samples as defined in current design or "Sample" if no samples defined in design
	 */
	private String getSamplePrefixFromDesign() {

		String prefix = "Sample";
		if(ClusterFinderCore.getExperimentDesign().getAllSamples().length > 0) {
			String name = ClusterFinderCore.getExperimentDesign().getAllSamples()[0].getSampleName();	
			prefix = name.replaceFirst("\\s+#\\d+", ""); //remove numeric suffix if exists
		}
		return prefix;
	}

	private void addMultipleSamples() {

		JSpinner numberOfSamplesSpinner = new JSpinner();
		numberOfSamplesSpinner.setMinimumSize(new Dimension(60, 20));
		numberOfSamplesSpinner.setPreferredSize(new Dimension(60, 20));
		// Minimum and start value 2, step 1, no upper bound.
		numberOfSamplesSpinner.setModel(new SpinnerNumberModel(new Integer(2), new Integer(2), null, new Integer(1)));
		int result = JOptionPane.showConfirmDialog(null, numberOfSamplesSpinner, "Enter number of samples to create", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);

		if (result == JOptionPane.OK_OPTION) {
			int sampleNum = (Integer) numberOfSamplesSpinner.getValue();
			// Each addSample call re-counts the design, so numbering continues. With 3 samples,
			// asking for 2 adds "#004" and "#005".
			for (int i = 0; i < sampleNum; i++) {
				addSample();
			}
		}
	}

	/**
	 * Called on finishing cell editing in file assignment table or experimental sample list table
	 * @see javax.swing.event.CellEditorListener#editingStopped(javax.swing.event.ChangeEvent)
	 */
	public void editingStopped(ChangeEvent e) {
		if (e.getSource().getClass().equals(RawDataFileEditor.class)) {
			applyFileAssignmentChanges();
		}
		if (e.getSource().getClass().equals(ExperimentalSampleEditor.class)) {
			plexSampleAssignmentTable.reloadCurrentDesign();
			if (plexSampleListTable != null) 
				plexSampleListTable.setModelFromDesign(currentProject.getExperimentDesign());			
		}
	}	

	public void editingCanceled(ChangeEvent e) {

	}

	/**
	 * Clears details, raw data tabs and all three sample tables. The list and composition tables
	 * exist only in the library layout.
	 */
	public void resetPanel() {

		projectDetailsPanel.clearData();
		dataImportPanel.getRawDataTabbedPane().removeAll();
		plexSampleAssignmentTable.clearTable();
		plexSampleListTable.clearTable();
		plexSampleComponentsTable.clearTable();
	}

	/**
	 * Instantiate and load initial plate Ids from database associated with selected library
	 */
	public void initMultiplexPlates(int libraryId) {

		this.clearCompoundInformation();
		plexPlatePanel.populatePlateSelector(libraryId);
		plateIds = LibraryUtils.getPlateIdList(libraryId);
		activePlate = new CompoundMultiplexPlateImpl();
		if(plateIds.length>0) {

			activePlate.populatePlateFromDatabase(libraryId, plateIds[0]);	
			plexPlatePanel.populateTablesFromPlate(activePlate);
			ClusterFinderCore.getDesktop().getMainPanel().getPlateMapPanel().loadPlate(activePlate, this.getActiveLibraryName());	
		}
	}

	/**
	 * Linear search of the library list for the project's library id. Returns an empty string with
	 * no project or no match.
	 */
	private String getActiveLibraryName() {
		
		if(currentProject == null)
			return "";
		
		StandardLibrary[] libs = LibraryUtils.getLibraryList();	
		
		for(StandardLibrary lib:libs) {
			
			if(lib.getDatasetId() == currentProject.getStandardLibraryId())
				return lib.getDatasetName();
		}
		
		return "";
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// On the first paint the split panes have real sizes, so the proportional divider
		// locations set during construction are applied again here. The check is skipped for
		// layouts with no main split pane.
		super.paint(g);
		// split panes exist only for library projects
		if (!painted && mainSplitPane != null) {
			painted = true;
			mainSplitPane.setDividerLocation(0.3);
			mainSplitPane.setResizeWeight(0.3);	
			plexSamplePlateSplitPane.setDividerLocation(0.5);
			plexSamplePlateSplitPane.setResizeWeight(0.5);
			sampleCompositionSplitPane.setDividerLocation(0.4);
			sampleCompositionSplitPane.setResizeWeight(0.4);
			plateCpdInfoSplitPane.setDividerLocation(0.7);
			plateCpdInfoSplitPane.setResizeWeight(0.7);
			sampleAssignmentSplitPane.setDividerLocation(0.7);
			sampleAssignmentSplitPane.setResizeWeight(0.7);
		}
	}

	/**
	 * Ensures population of plate table with selected plate
	 */
	public void itemStateChanged(ItemEvent event) {
	
		// The matching DESELECTED event for the previous item is ignored,
		// so each plate change loads only once.
		if (event.getStateChange() == ItemEvent.SELECTED) {
			
			Object item = event.getItem();
			// Only String items are treated as plate ids. The plate is loaded from the project's
			// current library.
			if (item.getClass().equals(String.class)) {
				
				clearCompoundInformation();
				activePlate = new CompoundMultiplexPlateImpl();
				activePlate.populatePlateFromDatabase(currentProject.getStandardLibraryId(), item.toString());	
				plexPlatePanel.populateTablesFromPlate(activePlate);
				ClusterFinderCore.getDesktop().getMainPanel().getPlateMapPanel().loadPlate(activePlate, this.getActiveLibraryName());	 
			}
		}
	}

	/**
	 * Only selection models of the exact DefaultListSelectionModel class are handled. The three
	 * checks are independent, and each compares the source with one table's selection model.
	 */
	public void valueChanged(ListSelectionEvent event) {

		if(event.getSource().getClass().equals(DefaultListSelectionModel.class)) {

			DefaultListSelectionModel sm = (DefaultListSelectionModel) event.getSource();

			// A selection model is compared with the object returned by getCompoundTableSelectionModel, so
			// this branch runs only if that method returns the selection model itself.
			if(sm.equals(plexPlatePanel.getCompoundTableSelectionModel()) && plexPlatePanel.getCompoundAtRow() != null) {
				compoundDataPanel.setPanelDataFromChemicalEntity(plexPlatePanel.getCompoundAtRow());
				structurePanel.loadStructureFromSmiles(plexPlatePanel.getCompoundAtRow().getSmiles());
			}

			// The selected view row is converted to a model row before the compound is read, so
			// sorting doesn't show the wrong entry.
			if (sm.equals(plexSampleComponentsTable.getSelectionModel())) {
				if (plexSampleComponentsTable.getSelectedRow() >= 0) {
					int modelRow = plexSampleComponentsTable.convertRowIndexToModel(plexSampleComponentsTable.getSelectedRow());
					compoundDataPanel.setPanelDataFromChemicalEntity(plexSampleComponentsTable.getCompoundAtRow(modelRow));
					structurePanel.loadStructureFromSmiles(plexSampleComponentsTable.getCompoundAtRow(modelRow).getSmiles());
				}
			}  
			// Selecting a sample in the list replaces the composition table with that sample's
			// compounds.
			if(sm.equals(plexSampleListTable.getSelectionModel()) && plexSampleListTable.getSelectedRow() != -1) {

				loadSampleData((ExperimentalSample) plexSampleListTable.getValueAt(plexSampleListTable.getSelectedRow(), 0));					
			}	
		}
	}

	/**
	 * Clears only the compound data panel and leaves the structure panel as it was.
	 */
	private void loadSampleData(ExperimentalSample es) {

		compoundDataPanel.clearPanel();
		plexSampleComponentsTable.setModelFromExperimentalSample(es);
	}	

	public void hideSaveWarning() {
		plexDesignerToolbar.hideSaveWarning();
	}

	public void tableChanged(TableModelEvent e) {
		// A change in the raw files model may add or remove files, so both sample tables are
		// reloaded.
		if(e.getSource().getClass().equals(RawFilesTableModel.class)){
			showCurrentDesign();
		}
	}

	/**
	 * A fresh wizard is always built on the project-info stage. An initialised project with an
	 * existing file must be confirmed, then it is saved (with initNewProject set for
	 * statusChanged) and the GUI reset before the wizard opens. Otherwise the wizard simply opens.
	 * Showing it is queued with invokeLater so it appears after the current event finishes.
	 */
	public void createNewProject(){

		if(setupWizardFrame!=null)
			setupWizardFrame.dispose();
		setupWizardFrame = new SetupWizardDialog(this);
		setupWizardFrame.setLocationRelativeTo(this);
		setupWizardFrame.loadDefinitionPanel(ProjectDefinitionStage.EDIT_PROJECT_INFO_COMMAND.getName());

		currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
		if(currentProject.getProjectInformation().isInitialized() && currentProject.getProjectInformation().getProjectFile().exists()){
			int choice = MessageBox.showChoiceMsg("Current project will be saved and closed now in order to create a new project.\nDo you wish to proceed?");
			if(choice != JOptionPane.YES_OPTION)
				return;			
			initNewProject = true;
			MainWindow.saveProject();						
			ClusterFinderCore.getDesktop().resetGui(true);
			accordion.setSelectedIndex(1);
			EventQueue.invokeLater(new Runnable() {
				public void run() {

					setupWizardFrame.setLocationRelativeTo(ClusterFinderCore.getMainWindow());
					setupWizardFrame.setVisible(true);
					setupWizardFrame.toFront();
					setupWizardFrame.repaint();
				}				
			});
		}
		else {
			EventQueue.invokeLater(new Runnable() {
				public void run() {

					setupWizardFrame.setLocationRelativeTo(ClusterFinderCore.getMainWindow());
					setupWizardFrame.setVisible(true);
					setupWizardFrame.toFront();
					setupWizardFrame.repaint();
				}				
			});			
		}
	}

	private void closeProject() {

		// Every raw file of every acquisition method is detached from the project tree and closed
		// before the GUI is reset.
		for(AcquisitionMethod am : currentProject.getAcquisitionMethods()) {

			for(RawDataFile rdf : currentProject.getFilesForMethod(am)) {

				currentProject.removeFileFromTree(rdf);
				rdf.close();
			}
		}
		ClusterFinderCore.getDesktop().resetGui(true);
	}

	/**
	 * Opens a previously saved project
	 */
	public void loadProject() {
	// An initialised project is saved first, after confirmation. Declining aborts the load.
	if(currentProject.getProjectInformation().isInitialized()) {

			int choice = MessageBox.showChoiceMsg("Current project will be saved and closed now in order to create a new project.\nDo you wish to proceed?");
			if(choice != JOptionPane.YES_OPTION)
				return;			
			MainWindow.saveProject();
		}

		File projectDirectory;

		// Open a file chooser dialog
		// Start in the configured home directory, or the user home if unavailable
		projectDirectory = ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.homeDirectory).getValue();            
		// Starts in the configured home directory, falling back to the user's home when it is
		// unset or missing.
		if (projectDirectory != null) {
			if (!projectDirectory.exists())
				projectDirectory = new File(System.getProperty("user.home"));
		} else
			projectDirectory = new File(System.getProperty("user.home"));

		JFileChooser chooser = new JFileChooser(projectDirectory);   
		chooser.setMultiSelectionEnabled(false);
		chooser.setAcceptAllFileFilterUsed(false);
		// Directories are accepted so a user can pick a project folder instead of the project file
		// itself.
		chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);        
		FileNameExtensionFilter filter = new FileNameExtensionFilter(ClusterFinderCore.getRunMode()+" Projects", 
				ClusterFinderCore.getDefaultExtension());
		chooser.setFileFilter(filter);
		int returnVal = chooser.showOpenDialog(ClusterFinderCore.getDesktop().getMainPanel());

		if(returnVal == JFileChooser.APPROVE_OPTION) {

			File projectFile = chooser.getSelectedFile();

			// open file if this is a project dir
			if(projectFile.isDirectory()) {
				
				final String ext = "." + ClusterFinderCore.getDefaultExtension(); 	
				
				// Takes the first file in the folder ending with "." plus the default extension.
				// listFiles returns null for an unreadable folder, and that case is reported the
				// same as no match.
				File[] matches = projectFile.listFiles((dir, name) -> name.endsWith(ext));
				
				if(matches == null || matches.length==0) {
					
					MessageBox.showErrorMsg("The selected directory was not a valid MLSDiscovery project");
					return;					
				}				
				projectFile = matches[0];
			}

			// The listener is registered before the load starts so allTasksFinished fires for this
			// load and builds the storable project.
			libraryMap.clear();
			ClusterFinderCore.getTaskController().addTaskControlListener(this);						
			ClusterFinderCore.getProjectManager().loadStorableProjectFromFile(projectFile);
		}		
	}

	/**
	 * The editor reports back through actionPerformed with its save and cancel commands.
	 */
	private void editProjectInfo() {

		projectDetailsEditor.loadProjectDetails();			
		projectDetailsEditor.setLocationRelativeTo(this);
		projectDetailsEditor.setVisible(true);
	}

	/**
	 * Initialize standard library file import dialog
	 */
	private void initStandardLibImporterFrame() {
		//instantiate import frame
		stdLibraryImporterFrame = new FileLibraryImportDialog(currentProject);
	}

	private void saveProjectInfoEdit() {

		// When validation fails nothing is written and the editor stays open.
		boolean editValid = projectDetailsEditor.validateProjectParameters();
		if(editValid) {
			//set project values
			currentProject.getProjectInformation().setProjectName(projectDetailsEditor.getProjectName());
			currentProject.getProjectInformation().setProjectDescription(projectDetailsEditor.getProjectDescription());		
			currentProject.getUser().setUserName(projectDetailsEditor.getUserName());		
			currentProject.getUser().setUserEmail(projectDetailsEditor.getUserEmail());	
			// The email is also stored in the preferences, not only in the project.
			ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.userEmail).setValue(projectDetailsEditor.getUserEmail());
			//update project details panel
			projectDetailsPanel.setValues(currentProject);
			//hide editor
			projectDetailsEditor.setVisible(false);
		}	
	}

	/**
	 * Re-reads the current project and rebuilds the layout first if its type changed, because the
	 * later steps use the rebuilt panels. For library-generation projects it loads the design and
	 * plates. A null plate format means no plate was loaded, so the plate views are left as they
	 * are.
	 */
	public void activateNewProject() {		
		
		currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
		setLayoutForProjectType();
		projectDetailsPanel.setValues(currentProject);
		dataImportPanel.loadNewProjectData();

		if (currentProject.getLibraryProjectClass().equals(LibraryProjectClass.LIBRARY_GENERATION)) {
			//experiment design
			plexSampleListTable.setModelFromDesign(currentProject.getExperimentDesign());
			//multiplexing plates
			initMultiplexPlates(currentProject.getStandardLibraryId());
			if (activePlate.getPlateFormat() != null) { // no plates without a standard library
			plexPlatePanel.populateTablesFromPlate(activePlate);
			ClusterFinderCore.getDesktop().getMainPanel().getPlateMapPanel().loadPlate(activePlate, this.getActiveLibraryName());	
			}
		}	
		plexSampleAssignmentTable.reloadCurrentDesign();
	}

	public void showDataLoadPanel() {

		// Index 1 is the "Load raw data" tab.
		accordion.setSelectedIndex(1);
	}
	
	public void setActiveMethodTab(AcquisitionMethod activeMethod) {
		
		dataImportPanel.setActiveMethodTab(activeMethod);
	}

	public void clearCompoundInformation() {
		
		// Both panels exist only in the library layout.
		structurePanel.clearPanel();
		compoundDataPanel.clearPanel();
	}

	public FileLibraryImportDialog getLibImporterFrame() {
		return stdLibraryImporterFrame;
	}

	/**
	 * Changes in the waiting task count are ignored.
	 */
	@Override
	public void numberOfWaitingTasksChanged(int numOfTasks) {
	}

	public void refreshMethodData() {
		dataImportPanel.refreshMethodData();
	}

	public void replaceAcquisitionMethod(AcquisitionMethod oldMethod, AcquisitionMethod newMethod) {
		dataImportPanel.replaceAcquisitionMethod(oldMethod, newMethod);
		
	}

}
