/*
 * Lets the user browse a project tree of data files, scans, averaged spectra, chromatograms and
 * compound features, and shows the chosen item in linked views: a chromatogram chart, MS and MS/MS
 * spectrum charts, a structure view, an MS2 scan table and a match-metrics tree. Tree selection
 * events reach valueChanged, which picks a display helper by the clicked object's type; each
 * helper first clears the panels, then adds datasets and sets the axis ranges. Toolbar and dialog
 * commands arrive in actionPerformed, which either edits the tree model in place or queues
 * background tasks (chromatogram extraction, compound search, saving features to the database)
 * with the core task controller. Task callbacks come back through statusChanged and
 * allTasksFinished, and the runningLibSearch and runningXic flags, set when tasks are queued,
 * decide what is reloaded. Filtering, sorting and restoring the tree all share the sortingOrder
 * and allMethodsSelected fields.
 */
package com.solleren.clusterfinder.desktop.msmls.dataexaminer;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.Adduct;
import com.solleren.clusterfinder.data.ChemicalEntity;
import com.solleren.clusterfinder.data.CompoundFeature;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.ExperimentalSample;
import com.solleren.clusterfinder.data.FeatureType;
import com.solleren.clusterfinder.data.Fragment;
import com.solleren.clusterfinder.data.LibraryFeature;
import com.solleren.clusterfinder.data.ProjectType;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.chromextract.XICResultReceiver;
import com.solleren.clusterfinder.desktop.chromextract.XicSetupFrame;
import com.solleren.clusterfinder.desktop.datatable.QuantTableFrame;
import com.solleren.clusterfinder.desktop.libeditor.StructurePanel;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.msmls.export.MLSLibraryExportDialog;
import com.solleren.clusterfinder.desktop.projecttree.CompoundFeatureBin;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTree;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTreeModel;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTreeSortType;
import com.solleren.clusterfinder.desktop.treesearch.TreeSearchDialog;
import com.solleren.clusterfinder.desktop.visualization.datasets.AdductXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.CompoundFeatureXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.FragmentXICDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.ScanDataSet;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.msdblib.CompoundFeaturesToDatabaseTask;
import com.solleren.clusterfinder.modules.msmls.lib.LibraryCompoundSearchModule;
import com.solleren.clusterfinder.modules.msmls.search.TargetedMsSearchModule;
import com.solleren.clusterfinder.modules.visualization.xic.XICgenerationTask;
import com.solleren.clusterfinder.modules.visualization.xic.XICgeneratorParameters;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.Range;
import com.solleren.clusterfinder.utils.sort.BinSortingOrder;
import com.solleren.clusterfinder.utils.sort.CompoundFeatureComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.commons.lang3.StringUtils;
import org.jfree.data.xy.XYSeriesCollection;

/**
 * Implements several listener interfaces so one instance receives toolbar actions, task status and
 * queue callbacks, project-tree selections, method-selector item changes and chromatogram results
 * from extraction tasks; the list-selection callback is implemented empty.
 */
public class DataExaminerPanel extends JPanel implements ActionListener, TaskListener, TreeSelectionListener, TaskControlListener, ItemListener, ListSelectionListener, XICResultReceiver {

    private DataExaminerToolbar deToolbar;
    private JSplitPane mainSplitPane, chromSpecSplitPane, masSplitPane, xicSplitPane;
    private LibXICPanel xicPanel;
    private LibMSPanel msPanel, msmsPanel;
    private JPanel msWrapper, msmsWrapper;
    private JTabbedPane msmsTabbedPane;
    private StructurePanel structurePanel;
    private JLabel structureNameLabel;
    private ProjectTree libProjectTree;
    private ProjectTreeModel libProjectTreeModel;
    private JScrollPane treeScrollPane, matchMetricsScrollPane, msmsScrollPane;
    private MatchMetricsTree matchMetricsTree;
    private MsMsScanTable msMsScanTable;
    private JTabbedPane msTablesTabbedPane;
    private MLSLibraryExportDialog libraryExportDialog;
    private ClusterFinderProjectImpl currentProject;
    /**
     * painted makes paint apply the divider proportions only once; allMethodsSelected decides
     * whether restoreFeatureTree reloads features from every acquisition method or only from the
     * active one; the two running flags are raised when tasks are queued and read in
     * allTasksFinished.
     */
    private boolean painted, allMethodsSelected, runningLibSearch, runningXic;
    private FeatureEditorDialogue feDialogue;
    private XicSetupFrame xicSetupFrame;
    /**
     * Set only when a CompoundFeature node is clicked, and kept until another feature is clicked;
     * onMetricsTreeSelection reads it to redraw a single adduct or fragment trace.
     */
    private CompoundFeature selectedFeature;
    /**
     * Remembers the data file of the last single RawDataFile click so the XIC setup frame can
     * preselect it; valueChanged resets it to null for any other clicked object that reaches that
     * check.
     */
    private RawDataFile lastSelectedFile;
    private QuantTableFrame quantDatataFrame;
    private TreeSearchDialog tsDialog;
    /**
     * Shared by filterFeatureTree, restoreFeatureTree and sortFeatures; any order other than
     * BY_NAME makes the tree model append bin nodes while features are re-added.
     */
    private BinSortingOrder sortingOrder;

    /**
     * Command strings matched with equals in actionPerformed, so the exact text is the key; a few
     * other commands there are matched by literal strings instead of constants.
     */
    public static final String EXPAND_TREE = "Expand project tree";
    public static final String COLLAPSE_TREE = "Collapse project tree";
    public static final String GROUP_TREE_BY_FILE = "Group items by file";
    public static final String GROUP_TREE_BY_TYPE = "Group items by type";
    public static final String CREATE_XIC = "Create cromatogram";
    public static final String CLEAR_XIC = "Clear chromatogram panel";
    public static final String AVERAGE_MS = "Average MS";
    public static final String CLEAR_AVERAGE_MS = "Clear average MS";
    public static final String RUN_COMPOUND_SEARCH = "Run compound search";
    public static final String EXPORT_LIBRARY = "Export library";
    public static final String SAVE_LIBRARY_TO_DATABASE = "Save library to database";
    public static final String SHOW_DATA_TABLE = "Show data table";
    public static final String EXPORT_RESULTS = "Export results";
    public static final String CANCEL_FEATURE_EDIT = "Cancel feature editing";
    public static final String SAVE_FEATURE_EDIT = "Save edited feature data";
    public static final String SHOW_FEATURE_FILTER = "Filter features";
    public static final String SHOW_ALL_FEATURES = "Show all features";

    /**
     * Order matters: initPanel builds every widget first, and only afterwards are the current
     * project and its tree model fetched and the model set to BY_TYPE sorting; the cast requires
     * the current project to be a ClusterFinderProjectImpl.
     */
    public DataExaminerPanel() {
        super(new BorderLayout());
        initPanel();
        this.currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
        this.libProjectTreeModel = currentProject.getTreeModel();
        this.libProjectTreeModel.setSortType(ProjectTreeSortType.BY_TYPE);
        this.allMethodsSelected = false;
        this.selectedFeature = null;
        this.sortingOrder = BinSortingOrder.BY_NAME;
        // Registration makes the task controller call allTasksFinished and
        // numberOfWaitingTasksChanged on this panel.
        ClusterFinderCore.getTaskController().addTaskControlListener(this);
    }

    private void initPanel() {

        // create top panel with toolbar
        deToolbar = new DataExaminerToolbar(this);
        // The toolbar starts in its grouped-by-file state; groupTreeByType and groupTreeByFile
        // keep toolbar and model state in step later on.
        deToolbar.treeGroupedByFile();
        this.add(deToolbar, BorderLayout.NORTH);

        // create main split pane for left panel and right pane
        mainSplitPane = new JSplitPane();
        // A proportional divider location depends on the pane's current size, which is zero before
        // the panel is shown, so paint repeats these settings on the first paint; resize weight
        // 0.25 gives the tree a quarter of any extra width.
        mainSplitPane.setDividerLocation(0.25);
        mainSplitPane.setResizeWeight(0.25);
        mainSplitPane.setDividerSize(10);
        mainSplitPane.setOneTouchExpandable(true);
        this.add(mainSplitPane, BorderLayout.CENTER);

        // create split pane for xic panel and spectra panels
        chromSpecSplitPane = new JSplitPane();
        // Vertical split: chromatogram area on top (left component), spectra below (right
        // component).
        chromSpecSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
        chromSpecSplitPane.setDividerSize(10);
        chromSpecSplitPane.setOneTouchExpandable(true);
        chromSpecSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        mainSplitPane.setRightComponent(chromSpecSplitPane);

        // create split pane for MS and MS/MS panels
        masSplitPane = new JSplitPane();
        masSplitPane.setBorder(new CompoundBorder(null, new EtchedBorder(EtchedBorder.LOWERED, null, null)));
        masSplitPane.setDividerSize(10);
        masSplitPane.setOneTouchExpandable(true);
        chromSpecSplitPane.setRightComponent(masSplitPane);

        // add MS panel
        msWrapper = new JPanel();
        msWrapper.setBorder(new TitledBorder(null, "MS", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        masSplitPane.setLeftComponent(msWrapper);
        msWrapper.setLayout(new BorderLayout(0, 0));
        msPanel = new LibMSPanel(PlotType.SPECTRUM);
        msWrapper.add(msPanel, BorderLayout.CENTER);

        // add MS/MS panel inside a JTabbedPane
        msmsWrapper = new JPanel();
        msmsWrapper.setBorder(new TitledBorder(null, "MS/MS", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        masSplitPane.setRightComponent(msmsWrapper);
        msmsWrapper.setLayout(new BorderLayout(0, 0));
        // MS/MS chart, structure view and MS2 scan table share one tabbed pane, so the MS/MS area
        // shows one of them at a time.
        msmsTabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
        msmsWrapper.add(msmsTabbedPane, BorderLayout.CENTER);

        msmsPanel = new LibMSPanel(PlotType.SPECTRUM);
        msmsTabbedPane.addTab("MS/MS spectrum", null, msmsPanel, null);

        // The structure tab holds the drawing in the centre and a centred label below it, filled
        // from buildStructureLabelText.
        JPanel structureTab = new JPanel(new BorderLayout(0, 4));
        structurePanel = new StructurePanel();
        structureNameLabel = new JLabel("", javax.swing.SwingConstants.CENTER);
        structureTab.add(structurePanel, BorderLayout.CENTER);
        structureTab.add(structureNameLabel, BorderLayout.SOUTH);
        msmsTabbedPane.addTab("Structure", null, structureTab, null);

        // Other methods cast this table's model to MsMsTableModel (clearDataPanels,
        // displayFeatureData, saveFeatureEdits), so giving the table a model of another type would
        // make those casts fail.
        msMsScanTable = new MsMsScanTable();
        msmsScrollPane = new JScrollPane(msMsScanTable);
        msmsScrollPane.setViewportView(msMsScanTable);
        msmsTabbedPane.addTab("MS2 scan data", null, msmsScrollPane, null);

        // add panel for XIC and right JTabbedPane 
        xicSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        xicSplitPane.setDividerSize(10);
        xicSplitPane.setOneTouchExpandable(true);

        xicPanel = new LibXICPanel(PlotType.CHROMATOGRAM);
        xicSplitPane.setLeftComponent(xicPanel);

        // Must run before the next line, because it is what creates msTablesTabbedPane; without it
        // a null component would be set.
        initMsTablesPane();
        xicSplitPane.setRightComponent(msTablesTabbedPane);
        chromSpecSplitPane.setLeftComponent(xicSplitPane);
        chromSpecSplitPane.setDividerSize(10);
        chromSpecSplitPane.setOneTouchExpandable(true);

        //  create and add project tree/panel to left    
        initProjectTree();
        treeScrollPane = new JScrollPane(libProjectTree);
        treeScrollPane.setPreferredSize(new Dimension(200, 600));
        mainSplitPane.setLeftComponent(treeScrollPane);

        // library export dialog
        libraryExportDialog = new MLSLibraryExportDialog();
        libraryExportDialog.setLocationRelativeTo(null);
        libraryExportDialog.setVisible(false);

        // feature editor dialog
        feDialogue = new FeatureEditorDialogue(this);
        feDialogue.setLocationRelativeTo(null);
        feDialogue.setVisible(false);

        // xic setup frame      
        xicSetupFrame = new XicSetupFrame(this);
        xicSetupFrame.setLocationRelativeTo(null);
        xicSetupFrame.setVisible(false);

        quantDatataFrame = new QuantTableFrame();
        quantDatataFrame.setLocationRelativeTo(null);
        quantDatataFrame.setVisible(false);

        tsDialog = new TreeSearchDialog(this);
        tsDialog.setLocationRelativeTo(null);
        tsDialog.setVisible(false);
    }

    /**
     * Builds the right-hand tab holding the match-metrics tree; selecting a metric redraws one
     * trace, and when the tree reports a modified feature the chromatogram is emptied so no stale
     * traces stay on screen.
     */
    private void initMsTablesPane() {

        matchMetricsTree = new MatchMetricsTree();
        matchMetricsTree.addTreeSelectionListener(e -> onMetricsTreeSelection());
        matchMetricsTree.setOnFeatureModified(() -> xicPanel.getChartPanel().removeAllDataSets());
        matchMetricsScrollPane = new JScrollPane(matchMetricsTree);
        matchMetricsScrollPane.setViewportView(matchMetricsTree);

        msTablesTabbedPane = new StyledTabbedPane(JTabbedPane.TOP);
        msTablesTabbedPane.setAlignmentY(Component.TOP_ALIGNMENT);
        msTablesTabbedPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        msTablesTabbedPane.addTab("MS quality metrics", null, matchMetricsScrollPane, null);

    }

    /**
     * Passes this panel to the tree and registers it for selection events, which arrive in
     * valueChanged(TreeSelectionEvent); a row height of 0 lets the renderer size each row.
     */
    private void initProjectTree() {
        libProjectTree = new ProjectTree(this);
        libProjectTree.setModel(libProjectTreeModel);
        libProjectTree.setBorder(new TitledBorder(null, "Project samples", TitledBorder.LEADING, TitledBorder.TOP, null, null));
        libProjectTree.setRowHeight(0);
        libProjectTree.addTreeSelectionListener(this);
    }

    /**
     * Reacts only to FINISHED events from exactly CompoundFeaturesToDatabaseTask (class equality,
     * so subclasses do not match): it re-reads the project, takes the active method or else the
     * first in iteration order, activates it and refreshes the library editor. Canceled or failed
     * tasks of any kind hide the progress window.
     */
    @Override
    public void statusChanged(TaskEvent e) {
        if (e.getStatus() == TaskStatus.FINISHED) {
            currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
            if (e.getSource().getClass().equals(CompoundFeaturesToDatabaseTask.class)) {
                AcquisitionMethod activeMethod = currentProject.getActiveAcquisitionMethod();
                if (activeMethod == null && !currentProject.getAcquisitionMethods().isEmpty()) {
                    activeMethod = currentProject.getAcquisitionMethods().iterator().next();
                }
                if (activeMethod != null) {
                    ClusterFinderCore.getProjectManager().activateMethodForLibraryAnalysis(activeMethod);
                    MainWindow.libraryDatabaseEditor.showActiveLibrary();
                }
            }
        }
        if(e.getStatus() == TaskStatus.CANCELED || e.getStatus() == TaskStatus.ERROR)
            ClusterFinderCore.getMainWindow().hideProgressWindow();
    }

    /**
     * Independent if blocks rather than else-if, so every branch is tested; since the strings
     * differ, at most one matches. The command must be non-null, because equals is called on it.
     */
    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();

        if (command.equals("Save project")) {
            saveProject();
        }
        if (command.equals(EXPAND_TREE)) {
            expandProjectTree();
        }
        if (command.equals(COLLAPSE_TREE)) {
            collapseProjectTree();
        }
        // Opens the setup frame centred on this panel and preselects the last clicked data file,
        // if there is one.
        if (command.equals(CREATE_XIC)) {            
            xicSetupFrame.setLocationRelativeTo(this);
            xicSetupFrame.setVisible(true);
            if(lastSelectedFile != null) 
                xicSetupFrame.selectFile(lastSelectedFile);
        }
        // Literal commands for starting and cancelling chromatogram extraction; cancelling only
        // hides the setup frame.
        if (command.equals("EXTRACT_XICS")) {
            createXic();
        }
        if (command.equals("CANCEL_XIC_EXTRACTION")) {
            xicSetupFrame.setVisible(false);
        }
        if (command.equals(CLEAR_XIC)) {
            xicPanel.getChartPanel().removeAllDataSets();
        }
        if (command.equals(AVERAGE_MS)) {
            averageMassSpectra();
        }
        // Clears both spectrum charts; the chromatogram and tree are untouched.
        if (command.equals(CLEAR_AVERAGE_MS)) {
            msPanel.getChartPanel().removeAllDataSets();
            msmsPanel.getChartPanel().removeAllDataSets();
        }
        // Any exception from the help system is caught and turned into a warning box.
        if (command.equals("Show help window")) {
            try {
                ClusterFinderCore.getContextManager().showTopic("projectSetup");
            } catch (Exception e) {
                MessageBox.showWarningMsg("Help topic not available yet.", this);
            }
        }

        if (command.equals(EXPORT_LIBRARY)) {
            exportCurrentProjectLibrary();
        }

        if (command.equals(SAVE_LIBRARY_TO_DATABASE)) {
            saveCurrentProjectLibraryToDatabase();
        }

        if (command.equals(RUN_COMPOUND_SEARCH)) {
            runCompoundSearch();
        }

        if (command.equals("Show MS calculator")) {
            MainWindow.msCalculator.setVisible(true);
        }

        if (command.equals(SHOW_DATA_TABLE)) {
            showDataTable();
        }

        if (command.equals("Show compound library database editor")) {
            MainWindow.libraryDatabaseEditor.setVisible(true);
        }
        
        // Results export is delegated to another panel reached through the main window.
        if(command.equals(EXPORT_RESULTS))
        {
            ClusterFinderCore.getMainWindow().getMainPanel().getPlexDesignerPanel().exportTargetedSearchResults();
        }

        if (command.equals("Exit program")) {
            ClusterFinderCore.getDesktop().exitClusterFinder();
        }
        if (command.equals(GROUP_TREE_BY_FILE)) {
            groupTreeByFile();
        }
        if (command.equals(GROUP_TREE_BY_TYPE)) {
            groupTreeByType();
        }
        if (command.equals(CANCEL_FEATURE_EDIT)) {
            feDialogue.setVisible(false);
        }
        if (command.equals(SAVE_FEATURE_EDIT)) {
            saveFeatureEdits();
        }
        // Both sort commands rebuild the tree through sortFeatures and store the new order for
        // later filtering and restoring.
        if (command.equals("Sort by name")) {
            sortFeatures(BinSortingOrder.BY_NAME);
        }
        if (command.equals("Sort by neutral mass")) {
            sortFeatures(BinSortingOrder.BY_MASS);
        }
        if (command.equals(SHOW_FEATURE_FILTER)) {
            tsDialog.setVisible(true);
        }
        if (command.equals(SHOW_ALL_FEATURES)) {
            restoreFeatureTree();
        }
        // Hides the search dialog first, so the warning boxes raised by filterFeatureTree appear
        // over this panel.
        if (command.equals("FILTER_TREE")) {
            tsDialog.setVisible(false);
            filterFeatureTree();
        }
    }

    /**
     * Checks every acquisition method first; if any lacks a library, all such methods are listed
     * in one error message and nothing is queued. Otherwise it uses the active method, or the
     * first method when none is active, asks for confirmation when that method's library already
     * holds features, and queues a CompoundFeaturesToDatabaseTask whose completion reaches
     * statusChanged.
     */
    private void saveCurrentProjectLibraryToDatabase() {
        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();

        ArrayList<String> warnings = new ArrayList<>();
        for (AcquisitionMethod am : project.getAcquisitionMethods()) {
            if (project.getCompoundLibraryForMethod(am) == null) {
                warnings.add("Method " + am.getMethodName() + " has no library associated with it");
            }
        }
        if (!warnings.isEmpty()) {
            String message = StringUtils.join(warnings, "\n");
            MessageBox.showErrorMsg(message, this);
            return;
        }

        AcquisitionMethod activeMethod = project.getActiveAcquisitionMethod();
        if (activeMethod == null && !project.getAcquisitionMethods().isEmpty()) {
            activeMethod = project.getAcquisitionMethods().iterator().next();
        }
        CompoundLibrary activeLib = project.getCompoundLibraryForMethod(activeMethod);
        if (activeLib != null && activeLib.getFeatures().length > 0) {
            int choice = MessageBox.showChoiceMsg("Library " + activeLib.getLibraryName() + " is not empty.\n"
                    + "Do you want to add detected features to the library?", this);
            // Any answer other than YES leaves the library untouched and queues nothing.
            if (choice == JOptionPane.YES_OPTION) {

                CompoundFeaturesToDatabaseTask task = new CompoundFeaturesToDatabaseTask();
                task.addTaskListener(this);
                ClusterFinderCore.getTaskController().addTask(task);
            }
        } else {
            CompoundFeaturesToDatabaseTask task = new CompoundFeaturesToDatabaseTask();
            task.addTaskListener(this);
            ClusterFinderCore.getTaskController().addTask(task);
        }

    }

    /**
     * Narrows the features currently in the tree by up to three criteria; an empty name string and
     * null ranges mean that criterion is off. The first active criterion seeds the result with
     * addAll, and later ones intersect with retainAll. Example: name matches {A,B}, RT range
     * matches {B,C}, m/z off, so the tree shows only B. Because features are read from the tree,
     * filtering again narrows a filtered view further; restoreFeatureTree reloads from the
     * project.
     */
    private void filterFeatureTree() {
        CompoundFeature[] features = libProjectTreeModel.getCpdFeatures();
        HashSet<CompoundFeature> nameFiltered = new HashSet<>();
        HashSet<CompoundFeature> rtFiltered = new HashSet<>();
        HashSet<CompoundFeature> mzFiltered = new HashSet<>();
        HashSet<CompoundFeature> filtered = new HashSet<>();

        String nameLookup = tsDialog.getNameLookupString();
        Range rtRange = tsDialog.getRtWindow();
        Range mzRange = tsDialog.getMzWindow();
        // Case-insensitive substring match on the preferred name; features without a chemical
        // entity never match by name.
        if (!nameLookup.isEmpty()) {
            for (CompoundFeature f : features) {
                if (f.getChemicalEntity() != null
                        && StringUtils.containsIgnoreCase(f.getChemicalEntity().getPreferredName(), nameLookup))
                    nameFiltered.add(f);
            }
            // If any single active criterion matches nothing, the method warns and returns before
            // touching the tree.
            if (nameFiltered.isEmpty()) {
                MessageBox.showWarningMsg("No features martching all search criteria found!", this);
                return;
            } else {
                filtered.addAll(nameFiltered);
            }
        }

        if (rtRange != null) {
            for (CompoundFeature f : features) {
                if (rtRange.contains(f.getRetentionTime()))
                    rtFiltered.add(f);
            }
            if (rtFiltered.isEmpty()) {
                MessageBox.showWarningMsg("No features martching all search criteria found!", this);
                return;
            } else if (nameLookup.isEmpty()) {
                filtered.addAll(rtFiltered);
            } else {
                filtered.retainAll(rtFiltered);
            }
        }

        if (mzRange != null) {
            for (CompoundFeature f : features) {
                if (mzRange.contains(f.getMajorExpectedMZ()))
                    mzFiltered.add(f);
            }
            if (mzFiltered.isEmpty()) {
                MessageBox.showWarningMsg("No features martching all search criteria found!", this);
                return;
            } else if (nameLookup.isEmpty() && rtRange == null) {
                filtered.addAll(mzFiltered);
            } else {
                filtered.retainAll(mzFiltered);
            }
        }

        // An empty result here means either no criterion was active or the intersection was empty;
        // both end in the same warning with the tree unchanged.
        if (filtered.size() > 0) {
            for (CompoundFeature f : features)
                libProjectTreeModel.removeObject(f);

            CompoundFeature[] fa = filtered.toArray(new CompoundFeature[filtered.size()]);
            Arrays.sort(fa, new CompoundFeatureComparator(sortingOrder));
            libProjectTreeModel.setAppendBinNodes((sortingOrder != BinSortingOrder.BY_NAME));
            for (CompoundFeature f : fa) {
                libProjectTreeModel.addObject(f);
            }
            libProjectTreeModel.setAppendBinNodes(false);
        } else {
            MessageBox.showWarningMsg("No features martching all search criteria found!", this);
        }
    }

    /**
     * Unlike filtering, reloads from the project: all methods' features when allMethodsSelected is
     * true, otherwise only the active method's, then re-adds them in sortingOrder with the same
     * bin-node switching.
     */
    private void restoreFeatureTree() {
        CompoundFeature[] features = libProjectTreeModel.getCpdFeatures();
        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();

        for (CompoundFeature f : features)
            libProjectTreeModel.removeObject(f);

        // repopulate the tree
        ArrayList<CompoundFeature> features2add = new ArrayList<>();
        if (allMethodsSelected) {
            for (Iterator<AcquisitionMethod> it = project.getAcquisitionMethods().iterator(); it.hasNext();) {
                AcquisitionMethod am = it.next();
                features2add.addAll(Arrays.asList(project.getCompoundFeaturesForMethod(am)));
            }
        } else {
            features2add.addAll(Arrays.asList(project.getCompoundFeaturesForMethod(project.getActiveAcquisitionMethod())));
        }

        CompoundFeature[] fa = features2add.toArray(new CompoundFeature[features2add.size()]);
        Arrays.sort(fa, new CompoundFeatureComparator(sortingOrder));
        libProjectTreeModel.setAppendBinNodes((sortingOrder != BinSortingOrder.BY_NAME));
        for (CompoundFeature f : fa) {
            libProjectTreeModel.addObject(f);
        }
        libProjectTreeModel.setAppendBinNodes(false);
    }

    /**
     * Re-sorts the features currently in the tree, so a filtered view stays filtered; the stored
     * order is also used by later filter and restore calls.
     */
    private void sortFeatures(BinSortingOrder newSortingOrder) {
        this.sortingOrder = newSortingOrder;
        CompoundFeature[] features = libProjectTreeModel.getCpdFeatures();
        for (CompoundFeature f : features)
            libProjectTreeModel.removeObject(f);

        // repopulate the tree
        Arrays.sort(features, new CompoundFeatureComparator(sortingOrder));
        libProjectTreeModel.setAppendBinNodes((sortingOrder != BinSortingOrder.BY_NAME));
        for (CompoundFeature f : features) {
            libProjectTreeModel.addObject(f);
        }
        libProjectTreeModel.setAppendBinNodes(false);

    }

    /**
     * The quantification table is refilled from the project each time it is shown.
     */
    private void showDataTable() {
        this.quantDatataFrame.populateFromDiscoveryProject();
        quantDatataFrame.setVisible(true);
    }

    /**
     * Applies the feature editor's values to the first feature selected in the tree, not to the
     * feature passed to showFeatureEditor, so the selection must still hold that feature; with no
     * selected feature, index 0 is out of bounds.
     */
    private void saveFeatureEdits() {

        CompoundFeature[] selectedFeatures = libProjectTree.getSelectedObjects(CompoundFeature.class);
        CompoundFeature featureToUpdate = selectedFeatures[0];

        // Moving the RT keeps the RT window width. Example: RT 5.0 with range 4.8–5.2 (size 0.4,
        // half 0.2) moved to 6.0 becomes 5.8–6.2.
        double newRt = feDialogue.getRetentionTime();
        if (newRt != featureToUpdate.getRetentionTime()) {
            featureToUpdate.setRetentionTime(newRt);
            double rtWindow = featureToUpdate.getRtRange().getSize() / 2.0;
            featureToUpdate.setRtRange(new Range(newRt - rtWindow, newRt + rtWindow));
        }

        // When another feature is picked as MS/MS donor, its adduct-to-scan entries are copied
        // onto the edited feature, replacing scans for the same adducts; the chart and table then
        // show the first scan in the map's iteration order.
        CompoundFeature msmsDonor = feDialogue.getMSMSDonor();
        if (!msmsDonor.equals(featureToUpdate)) {
            for (Map.Entry<Adduct, Scan> entry : msmsDonor.getAdductMSMSMap().entrySet()) {
                featureToUpdate.setMsMsForAdduct(entry.getKey(), entry.getValue());
            }

            if (!featureToUpdate.getAdductMSMSMap().isEmpty()) {
                Scan msms = featureToUpdate.getAdductMSMSMap().values().iterator().next();
                ((MsMsTableModel) msMsScanTable.getModel()).addScan(msms);
                msmsPanel.addScan(msms);

            } else {
                msmsPanel.clearChart();
            }

        }

        Adduct[] activeAdducts = feDialogue.getSelectedAdducts();

        // Adducts are compared by name, and the lists are filled before anything is removed, so
        // the feature's adduct key set is not modified while it is being iterated.
        ArrayList<Adduct> adToRemove = new ArrayList<>();
        ArrayList<Adduct> adToAdd = new ArrayList<>();

        // Marks each existing adduct whose name is not among the dialog's selected adducts for
        // removal.
        for (Adduct ad : featureToUpdate.getAdducts().keySet()) {
            boolean remove = true;
            for (Adduct aa : activeAdducts) {
                if (ad.getName().equals(aa.getName()))
                    remove = false;
            }
            if (remove == true) {
                adToRemove.add(ad);
            }
        }

        // Collects selected adducts whose name the feature does not yet have.
        for (Adduct aa : activeAdducts) {
            boolean add = true;
            for (Adduct ad : featureToUpdate.getAdducts().keySet()) {
                if (ad.getName().equals(aa.getName()))
                    add = false;
            }
            if (add) {
                adToAdd.add(aa);
            }
        }

        if (adToRemove.size() > 0) {
            for (Adduct ad : adToRemove) {
                featureToUpdate.removeAdduct(ad);
            }
        }

        if (adToAdd.size() > 0) {
//          implement addition of adducts to features
        }
        feDialogue.setVisible(false);
    }

    /**
     * Regroups the model and updates the toolbar's grouping state to match.
     */
    public void groupTreeByType() {
        libProjectTreeModel.sortByType();
        deToolbar.treeGroupedByType();
    }

    public void groupTreeByFile() {
        libProjectTreeModel.sortByFile();
        deToolbar.treeGroupedByFile();
    }

    /**
     * Averages spectra for each distinct data file shown in the chromatogram, over the RT range
     * selected in the chart. Matching averages already stored in the project are reused and all of
     * them are shown; missing ones are computed with the configured ppm tolerance, added to
     * project and tree, and only the first newly computed one is shown. With an empty chart
     * nothing happens.
     */
    private void averageMassSpectra() {

        AveragedMassSpectrum[] existingSpectra = currentProject.getCompleteMsList();

        double precisionValue = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
        boolean msSet = false;
        boolean msExists = false;

        if (xicPanel.getDataSetCount() > 0) {
            Set<RawDataFile> uniqueFiles = new HashSet<>();
            // Only XICDataSet entries carry a data file; a Set keeps each file once however many
            // traces it has.
            for (int i = 0; i < xicPanel.getDataSetCount(); i++) {
                // feature traces are plain XY datasets without a data file
                if (xicPanel.getDataSet(i) instanceof XICDataSet)
                    uniqueFiles.add(((XICDataSet) xicPanel.getDataSet(i)).getDataFile());
            }

            Range rtRange = xicPanel.getSelectedRTRange();

            for (RawDataFile dataFile : uniqueFiles) {
                msExists = false;
                for (AveragedMassSpectrum ams : existingSpectra) {
                    // Reuse requires the same file and exactly equal RT bounds (double equality),
                    // so a slightly different selection computes a new average.
                    if (ams.getDataFile().equals(dataFile) && ams.getRtRange().getMin() == rtRange.getMin() && ams.getRtRange().getMax() == rtRange.getMax()) {
                        msExists = true;
                        msPanel.addAvgMs(ams);
                    }
                }
                if (msExists == false) {
                    MassSpectraAveraging msavg = new MassSpectraAveraging(dataFile, rtRange, PrecisionMeasure.PPM, precisionValue);
                    currentProject.addAverageSpectrumToTree(msavg.getAveragedSpectrum());
                    currentProject.addAverageSpectrumToProject(msavg.getAveragedSpectrum());
                    // msSet limits display of newly computed spectra to the first file that needed
                    // one.
                    if (!msSet) {
                        msPanel.addAvgMs(msavg.getAveragedSpectrum());
                        msSet = true;
                    }
                }
            }
        }
    }

    /**
     * Reads the setup frame, validates it, clears the chart and queues extraction tasks. In XIC
     * mode there is one task per file and mass, so 2 files and 3 masses give 6 tasks; other plot
     * modes give one task per file. Each task gets its own file as a constructor argument, the
     * full file array as a parameter, and this panel as the receiver of results through
     * addXICDataset.
     */
    private void createXic() {

        RawDataFile[] filesToProcess = xicSetupFrame.getFilesToProcess();
        double[] mzToExtract = xicSetupFrame.getMzToExtract();
        ChromatogramPlotMode plotMode = xicSetupFrame.getPlotMode();
        double extractionWindow = xicSetupFrame.getExtractionWindow();
        PrecisionMeasure pm = xicSetupFrame.getMzErrorType();
        Range rtRange = xicSetupFrame.getRtRange();
        Integer msLevel = xicSetupFrame.getMsLevel();

        // On invalid input the frame is shown again with a warning so the user can correct it, and
        // no tasks are queued.
        if (filesToProcess.length == 0) {
            MessageBox.showWarningMsg("No data files selected!", xicSetupFrame);
            xicSetupFrame.setVisible(true);
            return;
        }

        if (plotMode.equals(ChromatogramPlotMode.XIC)) {
            if (mzToExtract.length == 0) {
                MessageBox.showWarningMsg("No masses specified or formatting is wrong!", xicSetupFrame);
                xicSetupFrame.setVisible(true);
                return;
            }
        }

        xicPanel.getChartPanel().removeAllDataSets();
        // Raised before queuing so allTasksFinished can lower it when the batch ends.
        runningXic = true;
        xicSetupFrame.setVisible(false);
        ArrayList<Task> tasks = new ArrayList<>();

        for (RawDataFile df : filesToProcess) {
            XICgeneratorParameters xgp = new XICgeneratorParameters();

            if (plotMode.equals(ChromatogramPlotMode.XIC)) {
                // one task per mass to extract

                for (double mz : mzToExtract) {

                    xgp.getParameter(XICgeneratorParameters.DATA_FILES).setValue(filesToProcess);
                    xgp.getParameter(XICgeneratorParameters.EXTRACTION_MASS).setValue(mz);
                    xgp.getParameter(XICgeneratorParameters.MASS_PRECISION_TYPE).setValue(pm);
                    xgp.getParameter(XICgeneratorParameters.MASS_PRECISION_VALUE).setValue(extractionWindow);
                    xgp.getParameter(XICgeneratorParameters.RT_RANGE).setValue(rtRange);
                    xgp.getParameter(XICgeneratorParameters.MS_LEVEL).setValue(msLevel);
                    xgp.getParameter(XICgeneratorParameters.PLOT_TYPE).setValue(plotMode);
                    Task newTask = new XICgenerationTask(xgp, df, this);
                    tasks.add(newTask);

                }
            } else {
                // no mass extraction, one task per file

                xgp.getParameter(XICgeneratorParameters.DATA_FILES).setValue(filesToProcess);
                xgp.getParameter(XICgeneratorParameters.RT_RANGE).setValue(rtRange);
                xgp.getParameter(XICgeneratorParameters.MS_LEVEL).setValue(msLevel);
                xgp.getParameter(XICgeneratorParameters.PLOT_TYPE).setValue(plotMode);
                Task newTask = new XICgenerationTask(xgp, df, this);
                tasks.add(newTask);

            }
        }
        // Queues every task in one call after registering for the task controller's callbacks.
        ClusterFinderCore.getTaskController().addTaskControlListener(this);
        ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[tasks.size()]));

    }

    /**
     * Collapses from the bottom row upward so collapsing a node does not shift the rows still to
     * be visited; rows 0 and 1 are left as they are.
     */
    private void collapseProjectTree() {
        for (int row = libProjectTree.getRowCount(); row > 1; --row) {
            libProjectTree.collapseRow(row);
        }
        deToolbar.treeCollapsed();
    }

    /**
     * Walks rows top-down and re-reads getRowCount on each pass, so rows revealed by an expansion
     * are visited later in the same loop and the tree opens level by level, with nodes labelled as
     * scan containers checked against that label.
     */
    private void expandProjectTree() {
        for (int row = 0; row < libProjectTree.getRowCount(); row++) {
            TreePath treePath = libProjectTree.getPathForRow(row);
            if (treePath.getLastPathComponent().toString() != "Scans") {
                libProjectTree.expandRow(row);
            }
        }
        // Updates the toolbar's expanded state after the walk.
        deToolbar.treeExpanded();
    }

    /**
     * Expands at most one row: the first whose label is checked against the compound-features
     * label, then stops.
     */
    public void expandCompoundFeatureBranch() {
        for (int row = 0; row < libProjectTree.getRowCount(); row++) {
            TreePath treePath = libProjectTree.getPathForRow(row);
            if (treePath.getLastPathComponent().toString() == "Compound features") {
                libProjectTree.expandRow(row);
                break;
            }
        }
    }

    /**
     * Validates the project, asks before discarding earlier results, then switches to the
     * all-methods view and the second main tab and runs the search module: TargetedMsSearchModule
     * for targeted projects, LibraryCompoundSearchModule otherwise. The module fills the task list
     * from the result of cloneParameter on the configured parameters, not from the configuration's
     * own set; when the queue empties, allTasksFinished sees runningLibSearch and loads the
     * results.
     */
    public void runCompoundSearch() {

        ArrayList<String> errors = setupIsValid();
        if (!errors.isEmpty()) {
            MessageBox.showErrorMsg(StringUtils.join(errors, "\n"), this);
            return;
        }

        // Declining to discard existing results aborts the search with nothing changed.
        if (cleanupOldLibrarySearch()) {
            runningLibSearch = true;
            ClusterFinderCore.getMainWindow().getMainToolbar().setAllMethodsOption();
            allMethodsSelected = true;
            ClusterFinderCore.getDesktop().getMainPanel().switchToTab(1);         
            ClusterFinderProcessingModule libSearchModule = ClusterFinderCore.getModuleInstance(LibraryCompoundSearchModule.class);
                        
            if(ClusterFinderCore.getCurrentProject().getProjectType().equals(ProjectType.TARGETED_ANALYSIS_PROJECT))
                libSearchModule = ClusterFinderCore.getModuleInstance(TargetedMsSearchModule.class);
            // clone parameter set before passing it to processing module

            ParameterSet moduleParameters = ClusterFinderCore.getConfiguration().getModuleParameters(libSearchModule.getClass());

            boolean allParametersOK = true;
            LinkedList<String> errorMessages = new LinkedList<>();

            if (!allParametersOK) {
                StringBuilder message = new StringBuilder();
                for (String m : errorMessages) {
                    message.append(m);
                    message.append("\n");
                }
                ClusterFinderCore.getDesktop().displayMessage(message.toString());
                return;
            }
            ParameterSet parametersCopy = moduleParameters.cloneParameter();
            ArrayList<Task> tasks = new ArrayList<>();

            libSearchModule.runModule(parametersCopy, tasks);

            ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));
        }

    }

    /**
     * Collects every problem instead of stopping at the first, so one error box lists all of them;
     * only a missing project returns early. Library projects also require each sample to be linked
     * to at least one compound.
     */
    private ArrayList<String> setupIsValid() {
        ArrayList<String> errors = new ArrayList<>();

        ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
        if (project == null) {
            errors.add("Project not defined.");
            return errors;
        }

        if (project.getAcquisitionMethods().isEmpty())
            errors.add("Project has no methods.");

        // Data files are counted over all methods; a total of zero is one error, whichever methods
        // exist.
        int fileCount = 0;
        for (AcquisitionMethod method : project.getAcquisitionMethods()) {
            fileCount += project.getFilesForMethod(method).length;
        }
        if (fileCount == 0)
            errors.add("Project has no data files.");

        if (project.getExperimentDesign().getAllSamples().length == 0)
            errors.add("Project has no samples.");

        // A sample-to-file link is required only for methods that have files; one message per
        // sample and method pair, e.g. two unlinked samples and one method give two messages.
        for (ExperimentalSample es : project.getExperimentDesign().getAllSamples()) {
            for (AcquisitionMethod method : project.getAcquisitionMethods()) {
                if (project.getFilesForMethod(method).length > 0
                        && es.getDataFilesForMethod(method).length == 0)
                    errors.add("Samples not linked to files (" + es.getSampleName() + " - " + method.getMethodName() + ").");
            }
        }
                
        if(project.getProjectType().equals(ProjectType.LIBRARY_PROJECT))
        {
            for (ExperimentalSample es : project.getExperimentDesign().getAllSamples()) {
                if (es.getChemicalEntities().length == 0)
                    errors.add("Samples not linked to compounds (" + es.getSampleName() + ").");
            } 
        }

        return errors;
    }

    /**
     * Returns true when a search may run: immediately if no method holds any compound features, or
     * after the user agrees to discard them, in which case each sample's features and the
     * project's search results are cleared first. Returns false if the user declines.
     */
    private boolean cleanupOldLibrarySearch() {
        boolean runSearch = false;
        this.currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
        if (currentProject.getCompoundFeatureMap().values().stream().anyMatch(s -> !s.isEmpty())) { // every method has a (possibly empty) set
            int choice = MessageBox.showChoiceMsg("Are you sure you want to discard existing search results?", this);
            if (choice == JOptionPane.YES_OPTION) {
                for (ExperimentalSample es : ClusterFinderCore.getExperimentDesign().getAllSamples()) {
                    es.clearCompoundFeatures();
                }
                currentProject.clearCompoundSearch();
                runSearch = true;
            }
        } else {
            runSearch = true;
        }
        return runSearch;
    }

    /**
     * Hands the whole method-to-features map from the project to the export dialog, with no
     * library features, and shows it centred on this panel.
     */
    public void exportCurrentProjectLibrary() {
        ArrayList<CompoundFeature> cFeatures = new ArrayList<>();
        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
            CompoundFeature[] fl = currentProject.getCompoundFeaturesForMethod(am);
            for (CompoundFeature f : fl) {
                cFeatures.add(f);
            }
        }
        libraryExportDialog.setExportFeatures(currentProject.getCompoundFeatureMap(), null);
        libraryExportDialog.setLocationRelativeTo(this);
        libraryExportDialog.setVisible(true);
    }

    /**
     * Shows the dialog first, then has it refresh its fields from the current project.
     */
    public void exportLibrary() {

        libraryExportDialog.setLocationRelativeTo(this);
        libraryExportDialog.setVisible(true);
        libraryExportDialog.updateUiFromProject();
    }

    public void setLibraryFolder(String libExportir) {
        libraryExportDialog.setDefaultLibraryFolder(libExportir);
    }

    public void setExportFeatures(ArrayList<CompoundFeature> compFeatures, ArrayList<LibraryFeature> libFeatures) {
        libraryExportDialog.setExportFeatures(compFeatures, libFeatures);
    }

    /**
     * On the first paint the split panes have real sizes, so the proportional divider locations
     * take effect now; the painted flag stops later repaints from moving dividers the user has
     * dragged.
     */
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        if (!painted) {
            painted = true;
            mainSplitPane.setDividerLocation(0.25);
            mainSplitPane.setResizeWeight(0.25);

            chromSpecSplitPane.setDividerLocation(0.50);
            chromSpecSplitPane.setResizeWeight(0.50);

            masSplitPane.setDividerLocation(0.50);
            masSplitPane.setResizeWeight(0.50);

            xicSplitPane.setDividerLocation(0.60);
            xicSplitPane.setResizeWeight(0.60);
        }
    }

    /**
     * Re-fetches the project from the project manager and saves only if the project folder has a
     * RawData subfolder; otherwise warns and returns.
     */
    public void saveProject() {

        currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getProjectManager().getCurrentProject();
        File dataDirectory = new File(currentProject.getProjectInformation().getProjectPath() + File.separator + "RawData");
        if (!dataDirectory.exists()) {
            MessageBox.showWarningMsg("Project not defined or directory does not exist"
                    + "\nPlease create new project or open existing one first", this);
            return;
        }

        ClusterFinderCore.getProjectManager().saveStorableProject();
    }

    public void resetPanel() {
        clearDataPanels();
    }

    public void populateXicExtractor(Set<AcquisitionMethod> set) {
        xicSetupFrame.populateFileList(set);
        xicSetupFrame.setActivePolarity();
    }

    /**
     * For BY_TYPE grouping expands the data-files, chromatogram, averaged-MS and
     * feature-collection nodes; for BY_FILE expands the data-files node and each of its direct
     * children; any other sort type expands nothing.
     */
    public void reloadTree() {
        if (libProjectTreeModel.getSortType().equals(ProjectTreeSortType.BY_TYPE)) {

            TreeNode node = libProjectTreeModel.getDataFilesNode();
            TreeNode[] pathToRoot = libProjectTreeModel.getPathToRoot(node);
            TreePath path = new TreePath(pathToRoot);
            libProjectTree.expandPath(path);

            node = libProjectTreeModel.getCromatogramNode();
            pathToRoot = libProjectTreeModel.getPathToRoot(node);
            path = new TreePath(pathToRoot);
            libProjectTree.expandPath(path);

            node = libProjectTreeModel.getAvgMsNode();
            pathToRoot = libProjectTreeModel.getPathToRoot(node);
            path = new TreePath(pathToRoot);
            libProjectTree.expandPath(path);

            node = libProjectTreeModel.getFeatureCollectionNode();
            pathToRoot = libProjectTreeModel.getPathToRoot(node);
            path = new TreePath(pathToRoot);
            libProjectTree.expandPath(path);
        }
        if (libProjectTreeModel.getSortType().equals(ProjectTreeSortType.BY_FILE)) {

            TreeNode node = libProjectTreeModel.getDataFilesNode();
            TreeNode[] pathToRoot = libProjectTreeModel.getPathToRoot(node);
            TreePath path = new TreePath(pathToRoot);
            libProjectTree.expandPath(path);

            int childCount = libProjectTreeModel.getChildCount(
                    libProjectTreeModel.getDataFilesNode());
            for (int i = 0; i < childCount; i++) {
                node = (TreeNode) libProjectTreeModel.getChild(
                        libProjectTreeModel.getDataFilesNode(), i);
                pathToRoot = libProjectTreeModel.getPathToRoot(node);
                path = new TreePath(pathToRoot);
                libProjectTree.expandPath(path);
            }
        }

    }

    /**
     * The field is replaced at once on the calling thread, while the tree update runs on the event
     * dispatch thread; invokeAndWait blocks the caller until it finishes and cannot be called from
     * that thread itself, hence the check. Exceptions from the wait are printed and swallowed.
     */
    public void setLibProjectTreeModel(ProjectTreeModel newModel) {
        libProjectTreeModel = newModel;
        // the tree must be updated on the event dispatch thread
        Runnable swingCode = new Runnable() {
            @Override
            public void run() {
                libProjectTree.setModel(libProjectTreeModel);
                reloadTree();
            }
        };
        try {
            if (SwingUtilities.isEventDispatchThread()) {
                swingCode.run();
            } else {
                SwingUtilities.invokeAndWait(swingCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public ProjectTree getLibProjectTree() {
        return libProjectTree;
    }

    /**
     * Replaces only the field; the scroll pane, the selection listener and the model stay bound to
     * the tree created in initProjectTree.
     */
    public void setLibProjectTree(ProjectTree libProjectTree) {
        this.libProjectTree = libProjectTree;
    }

    /**
     * Empties the three charts, the structure drawing and its label, the metrics tree and the MS2
     * table rows; the project tree is not changed.
     */
    public void clearDataPanels() {
        xicPanel.getChartPanel().removeAllDataSets();
        msPanel.getChartPanel().removeAllDataSets();
        msmsPanel.getChartPanel().removeAllDataSets();
        structurePanel.clearPanel();
        structureNameLabel.setText("");
        matchMetricsTree.clearTree();
        ((MsMsTableModel) msMsScanTable.getModel()).setRowCount(0);
    }

    /**
     * Only loads and shows the dialog; saving goes through saveFeatureEdits, which reads the tree
     * selection.
     */
    public void showFeatureEditor(CompoundFeature selectedFeature) {
        feDialogue.loadFeatureDetails(selectedFeature);
        feDialogue.setVisible(true);
    }

    /**
     * Returns on a cleared selection. A multi-feature selection takes precedence over the clicked
     * object; a data file only remembers the file and clears the structure; a bin shows its
     * features. The remaining checks are separate ifs, so an object that is an instance of several
     * listed types is shown by each matching branch.
     */
    @Override
    public void valueChanged(TreeSelectionEvent e) {
        ProjectTree pt = (ProjectTree) e.getSource();
        if (pt.getSelectionPath() == null) {
            return;
        }
        CompoundFeature[] selectedFeatures = pt.getSelectedObjects(CompoundFeature.class);
        if (selectedFeatures.length > 1) {
            displayMultipleFeaturesData(selectedFeatures);
            return;
        }
        if (pt.getClickedObject() instanceof RawDataFile) {
            lastSelectedFile = (RawDataFile) pt.getClickedObject();
            structurePanel.clearPanel();
            structureNameLabel.setText("");
            return;
        } else {
            lastSelectedFile = null;
        }
        if (pt.getClickedObject() instanceof CompoundFeatureBin) {
            displayBinData(pt);
            return;
        }
        if (pt.getClickedObject() instanceof CompoundFeature) {
            selectedFeature = (CompoundFeature) pt.getClickedObject();
            displayFeatureData(selectedFeature);
        }
        if (pt.getClickedObject() instanceof Scan) {
            displayScan((Scan) pt.getClickedObject());
        }
        if (pt.getClickedObject() instanceof AveragedMassSpectrum) {
            msPanel.addAvgMs((AveragedMassSpectrum) pt.getClickedObject());
        }
        if (pt.getClickedObject() instanceof XICDataSet) {
            xicPanel.addXICDataset((XICDataSet) pt.getClickedObject());
        }
        // A feature chromatogram collection replaces the chart contents, whereas the other dataset
        // types are added to what is already shown.
        if (pt.getClickedObject() instanceof CompoundFeatureXICDataSet) {
            xicPanel.getChartPanel().removeAllDataSets();
            xicPanel.addXicCollection((CompoundFeatureXICDataSet) pt.getClickedObject());
        }
        if (pt.getClickedObject() instanceof AdductXICDataSet || pt.getClickedObject() instanceof FragmentXICDataSet) {           
            xicPanel.addAdductXICDataset((XYSeriesCollection) pt.getClickedObject());           
        }       
    }

    /**
     * For an MS1 scan shows it and then its MS/MS: the first listed fragment scan if the scan has
     * fragment numbers (a non-null array must hold at least one), otherwise the first MS2 scan in
     * the file whose parent is this scan, found by a linear search. For an MS2 scan shows it and
     * its parent unless the parent number is -1. Other MS levels show nothing.
     */
    private void displayScan(Scan sc) {
        int[] fragmentScans = sc.getFragmentScanNumbers();
        int[] ms2scans = null;
        boolean hasMsms = false;
        if (sc.getMSLevel() == 1) {          
            msPanel.addScan(sc);
            if (fragmentScans != null) {
                msmsPanel.addScan(sc.getDataFile().getScan(fragmentScans[0]));
                hasMsms = true;
            } else {
                ms2scans = sc.getDataFile().getScanNumbers(2);
                if (ms2scans.length > 0) {
                    for (int i : ms2scans) {
                        if (sc.getDataFile().getScan(i).getParentScanNumber() == sc.getScanNumber()) {
                            msmsPanel.addScan(sc.getDataFile().getScan(i));
                            hasMsms = true;
                            break;
                        }
                    }
                }
            }
            // No MS/MS found means the previous MS/MS trace is cleared rather than left beside the
            // new MS1 scan.
            if (hasMsms == false) {
                msmsPanel.getChartPanel().removeAllDataSets();                
            }
        }
        if (sc.getMSLevel() == 2) {
            msmsPanel.addScan(sc);
            if (sc.getParentScanNumber() != -1) {
                msPanel.addScan(sc.getDataFile().getScan(sc.getParentScanNumber()));
            }
        }
    }

    /**
     * Adds fragment traces, then non-primary adduct traces, then the primary adduct trace last,
     * tracking the highest intensity for the Y axis (default 10 when all are 0, top at 1.1 times
     * the peak). The X window is the RT centre plus or minus 1.5 RT widths, floored at 0. Example:
     * range 4.0–5.0 gives 3.0–6.0; range 0.1–0.3 gives −0.1, floored to 0, to 0.5.
     */
    private void displayFeatureData(CompoundFeature cf) {

        clearDataPanels();
        double maxIntensity = 0;
        for (Fragment fr : cf.getFragments().keySet()) {
            xicPanel.addAdductXICDataset(cf.getFragmentXicSet(fr));
            if (cf.getFragmentXicSet(fr).getMaxFeatureIntensity() > maxIntensity) {
                maxIntensity = cf.getFragmentXicSet(fr).getMaxFeatureIntensity();
            }
        }
        for (Adduct ad : cf.getAdducts().keySet()) {
            if (ad != cf.getPrimaryAdduct()) {
                xicPanel.addAdductXICDataset(cf.getAdductXicSet(ad));
            }
            if (cf.getAdductXicSet(ad).getMaxFeatureIntensity() > maxIntensity) {
                maxIntensity = cf.getAdductXicSet(ad).getMaxFeatureIntensity();
            }
        }
        if (cf.getPrimaryAdduct() != null) {
            AdductXICDataSet axds = cf.getAdductXicSet(cf.getPrimaryAdduct());
            xicPanel.addAdductXICDataset(axds);
            if (axds.getMaxFeatureIntensity() > maxIntensity) {
                maxIntensity = axds.getMaxFeatureIntensity();
            }
        }
        if (maxIntensity == 0) {
            maxIntensity = 10;
        }
        double min = cf.getRtRange().getAverage() - (cf.getRtRange().getSize() * 1.5);
        if (min < 0) {
            min = 0;
        }
        double max = cf.getRtRange().getAverage() + (cf.getRtRange().getSize() * 1.5);
        // A zero-width range at 2.0 gives min = max = 2.0, widened to 2.0–3.0 so the axis range is
        // not empty.
        if (max == min) {
            max = min + 1;
        }

        xicPanel.getChartPanel().getXYPlot().getDomainAxis().setRange(new org.jfree.data.Range(min, max));
        xicPanel.getChartPanel().getXYPlot().getRangeAxis().setRange(new org.jfree.data.Range(0, (maxIntensity * 1.1)));

        // The averaged underlying spectrum is added with its label, then MS axes are reset to auto
        // bounds before the feature's own spectrum is overlaid as an "MS" dataset.
        msPanel.addAvgMs(cf.getAverageUnderlyingMs(), "apical scan avg (apex \u00B12), RT");
        msPanel.getChartPanel().restoreAutoBounds();

        ScanDataSet featureMs = new ScanDataSet("MS", cf.getMs());

        msPanel.addCompoundFeatureSpectrum(featureMs);

        // Shows only the first MS/MS scan in the map's iteration order and adds it to the table
        // that clearDataPanels emptied.
        if (!cf.getAdductMSMSMap().isEmpty()) {
            msmsPanel.clearChart();
            Scan msms = cf.getAdductMSMSMap().values().iterator().next();
            ((MsMsTableModel) msMsScanTable.getModel()).addScan(msms);
            msmsPanel.addScan(msms);       
        } else {
            msmsPanel.clearChart();           
        }
        
        // The label is set whenever a chemical entity exists, but the drawing only when it has a
        // non-empty SMILES; without an entity both stay as cleared.
        if(cf.getChemicalEntity() != null) {
            String smiles = cf.getChemicalEntity().getSmiles();
            if(smiles != null && !smiles.isEmpty())
                structurePanel.loadStructureFromSmiles(smiles);
            structureNameLabel.setText(buildStructureLabelText(cf.getChemicalEntity()));
        }
                
        populateErrorsTable(cf);
    }
    
    /**
     * Plots the primary adduct trace of each feature under the clicked bin node, which must be a
     * DefaultMutableTreeNode; non-feature children are skipped. With no feature children, minRt
     * stays at MAX_VALUE and the method returns with the chart left empty.
     */
    private void displayBinData(ProjectTree pt) {
        clearDataPanels();
        javax.swing.tree.TreePath path = pt.getSelectionPath();
        if (path == null) return;
        javax.swing.tree.DefaultMutableTreeNode binNode = (javax.swing.tree.DefaultMutableTreeNode) path.getLastPathComponent();
        double maxIntensity = 0;
        double minRt = Double.MAX_VALUE, maxRt = 0;

        for (int i = 0; i < binNode.getChildCount(); i++) {
            javax.swing.tree.DefaultMutableTreeNode childNode = (javax.swing.tree.DefaultMutableTreeNode) binNode.getChildAt(i);
            if (!(childNode.getUserObject() instanceof CompoundFeature)) continue;
            CompoundFeature cf = (CompoundFeature) childNode.getUserObject();
            if (cf.getPrimaryAdduct() != null) {
                AdductXICDataSet axds = cf.getAdductXicSet(cf.getPrimaryAdduct());
                xicPanel.addAdductXICDataset(axds);
                if (axds.getMaxFeatureIntensity() > maxIntensity) {
                    maxIntensity = axds.getMaxFeatureIntensity();
                }
            }
            if (cf.getRtRange().getMin() < minRt) minRt = cf.getRtRange().getMin();
            if (cf.getRtRange().getMax() > maxRt) maxRt = cf.getRtRange().getMax();
        }

        if (minRt == Double.MAX_VALUE) return;
        if (maxIntensity == 0) maxIntensity = 10;
        // Pads by half the RT span, at least 0.3, and unlike displayFeatureData does not floor at
        // 0. Example: features 2.0–2.4 and 3.0–3.6 span 1.6, padding 0.8, axis 1.2–4.4; a single
        // feature 5.0–5.2 gets padding 0.3, axis 4.7–5.5.
        double padding = Math.max((maxRt - minRt) * 0.5, 0.3);
        xicPanel.getChartPanel().getXYPlot().getDomainAxis().setRange(new org.jfree.data.Range(minRt - padding, maxRt + padding));
        xicPanel.getChartPanel().getXYPlot().getRangeAxis().setRange(new org.jfree.data.Range(0, maxIntensity * 1.1));

        // show the structure of the first feature in the bin
        for (int i = 0; i < binNode.getChildCount(); i++) {
            javax.swing.tree.DefaultMutableTreeNode childNode = (javax.swing.tree.DefaultMutableTreeNode) binNode.getChildAt(i);
            if (!(childNode.getUserObject() instanceof CompoundFeature)) continue;
            CompoundFeature cf = (CompoundFeature) childNode.getUserObject();
            if (cf.getChemicalEntity() != null) {
                String smiles = cf.getChemicalEntity().getSmiles();
                if (smiles != null && !smiles.isEmpty()) structurePanel.loadStructureFromSmiles(smiles);
                structureNameLabel.setText(buildStructureLabelText(cf.getChemicalEntity()));
            }
            // Stops after the first feature child even when it has no chemical entity, so later
            // features are never used for the structure.
            break;
        }
    }

    /**
     * Same overlay and axis scheme as displayBinData, applied to the features selected in the
     * tree, without a structure view; valueChanged calls it only for two or more features.
     */
    private void displayMultipleFeaturesData(CompoundFeature[] features) {
        clearDataPanels();
        double maxIntensity = 0;
        double minRt = Double.MAX_VALUE, maxRt = 0;
        for (CompoundFeature cf : features) {
            if (cf.getPrimaryAdduct() != null) {
                AdductXICDataSet axds = cf.getAdductXicSet(cf.getPrimaryAdduct());
                xicPanel.addAdductXICDataset(axds);
                if (axds.getMaxFeatureIntensity() > maxIntensity) {
                    maxIntensity = axds.getMaxFeatureIntensity();
                }
            }
            if (cf.getRtRange().getMin() < minRt) minRt = cf.getRtRange().getMin();
            if (cf.getRtRange().getMax() > maxRt) maxRt = cf.getRtRange().getMax();
        }

        if (minRt == Double.MAX_VALUE) return;
        if (maxIntensity == 0) maxIntensity = 10;
        double padding = Math.max((maxRt - minRt) * 0.5, 0.3);
        xicPanel.getChartPanel().getXYPlot().getDomainAxis().setRange(new org.jfree.data.Range(minRt - padding, maxRt + padding));
        xicPanel.getChartPanel().getXYPlot().getRangeAxis().setRange(new org.jfree.data.Range(0, maxIntensity * 1.1));
    }

    /**
     * Receives extraction results from the tasks queued in createXic, each added to the chart as
     * it arrives.
     */
    @Override
    public void addXICDataset(XICDataSet dataSet) {                  
        xicPanel.addXICDataset(dataSet);
    }

    /**
     * Resets only the automatic range bounds of the chromatogram chart; resetXICautoBounds below
     * is a public alias.
     */
    @Override
    public void restoreXICBounds() {
        xicPanel.getChartPanel().restoreAutoRangeBounds();
    }

    public void resetXICautoBounds() {
        restoreXICBounds();
    }

    /**
     * Builds HTML so the JLabel centres the text and breaks it into lines: name first, empty if
     * null; the formula on a second line only when non-empty; mass only with a formula and when
     * above 0, at four decimals, e.g. 180.06339 prints as 180.0634.
     */
    private String buildStructureLabelText(ChemicalEntity ce) {
        String name = ce.getPreferredName();
        String formula = ce.getMolecularFormula();
        double mw = ce.getExactMass();
        StringBuilder sb = new StringBuilder("<html><center>");
        sb.append(name != null ? name : "");
        if (formula != null && !formula.isEmpty()) {
            sb.append("<br/>").append(formula);
            if (mw > 0) sb.append("&nbsp;&nbsp;&nbsp;MW: ").append(String.format("%.4f", mw));
        }
        sb.append("</center></html>");
        return sb.toString();
    }

    /**
     * Refills the metrics tree from the feature; its selections then drive onMetricsTreeSelection.
     */
    private void populateErrorsTable(CompoundFeature cf) {
        matchMetricsTree.setModelFromCompoundFeature(cf);
    }

    /**
     * Needs a selected type, a selected name and a stored feature. The type is compared with the
     * ADDUCT and FRAGMENT enum names; the first adduct or fragment with that name replaces the
     * chart with its single trace, using the same X window as displayFeatureData and a Y axis from
     * that trace's peak, 10 if zero. With no name match the chart is unchanged.
     */
    private void onMetricsTreeSelection() {
        String type = matchMetricsTree.getSelectedType();
        String name = matchMetricsTree.getSelectedName();
        if (type == null || name == null || selectedFeature == null) return;
        double min = selectedFeature.getRtRange().getAverage() - (selectedFeature.getRtRange().getSize() * 1.5);
        if (min < 0) min = 0;
        double max = selectedFeature.getRtRange().getAverage() + (selectedFeature.getRtRange().getSize() * 1.5);
        if (max == min) max = min + 1;
        if (type.equals(FeatureType.ADDUCT.name())) {
            for (Adduct ad : selectedFeature.getAdducts().keySet()) {
                if (ad.getName().equals(name)) {
                    xicPanel.getChartPanel().removeAllDataSets();
                    xicPanel.addAdductXICDataset(selectedFeature.getAdductXicSet(ad));
                    xicPanel.getChartPanel().getXYPlot().getDomainAxis().setRange(new org.jfree.data.Range(min, max));
                    double maxIntensity = selectedFeature.getAdductXicSet(ad).getMaxFeatureIntensity();
                    if (maxIntensity == 0) maxIntensity = 10;
                    xicPanel.getChartPanel().getXYPlot().getRangeAxis().setRange(new org.jfree.data.Range(0, maxIntensity * 1.1));
                    break;
                }
            }
        }
        if (type.equals(FeatureType.FRAGMENT.name())) {
            for (Fragment fr : selectedFeature.getFragments().keySet()) {
                if (fr.getName().equals(name)) {
                    xicPanel.getChartPanel().removeAllDataSets();
                    xicPanel.addAdductXICDataset(selectedFeature.getFragmentXicSet(fr));
                    xicPanel.getChartPanel().getXYPlot().getDomainAxis().setRange(new org.jfree.data.Range(min, max));
                    double maxIntensity = selectedFeature.getFragmentXicSet(fr).getMaxFeatureIntensity();
                    if (maxIntensity == 0) maxIntensity = 10;
                    xicPanel.getChartPanel().getXYPlot().getRangeAxis().setRange(new org.jfree.data.Range(0, maxIntensity * 1.1));
                    break;
                }
            }
        }
    }

    /**
     * Called when the controller's queued tasks are done; a finished compound search reloads its
     * results, and the extraction flag is simply lowered.
     */
    @Override
    public void allTasksFinished(boolean atf) {
        if (runningLibSearch) {
            loadLibSearchResults();
        }

        if (runningXic) {
            runningXic = false;
        }
    }

    /**
     * Runs on the event dispatch thread; runningLibSearch is cleared inside the queued runnable,
     * not when this method returns. The view is switched to all methods, grouped by type and the
     * feature branch expanded.
     */
    private void loadLibSearchResults() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                runningLibSearch = false;
                clearDataPanels();
                currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
                AcquisitionMethod am = currentProject.getActiveAcquisitionMethod();
                if (am == null) {
                    am = currentProject.getAcquisitionMethods().iterator().next();
                }
                ClusterFinderCore.getMainWindow().getMainToolbar().setAllMethodsOption();
                allMethodsSelected = true;
                groupTreeByType();
                expandCompoundFeatureBranch();
            }
        });
    }

    /**
     * Queue length changes are ignored.
     */
    @Override
    public void numberOfWaitingTasksChanged(int numOfTasks) {
    }

    /**
     * Handles only SELECTED events, so the deselection half of a selector change is ignored. The
     * literal "All methods" item activates all data; any other item activates the first method
     * with that name and shows or clears the library editor depending on whether that method has a
     * library. An unknown name does nothing. Both paths clear panels, group by type, expand the
     * feature branch and set allMethodsSelected for restoreFeatureTree.
     */
    @Override
    public void itemStateChanged(ItemEvent event) {
        
        if (event.getStateChange() == ItemEvent.SELECTED) {
            String methodName = event.getItem().toString();
            currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
            if (methodName.equals("All methods")) {
                ClusterFinderCore.getProjectManager().activateAllDataForLibraryAnalysis();
                clearDataPanels();
                groupTreeByType();
                expandCompoundFeatureBranch();
                allMethodsSelected = true;
                return;
            }

            for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
                if (am.getMethodName().equals(methodName)) {
                    ClusterFinderCore.getProjectManager().activateMethodForLibraryAnalysis(am);
                    clearDataPanels();
                    groupTreeByType();
                    expandCompoundFeatureBranch();
                    allMethodsSelected = false;
                    
                    CompoundLibrary activeLibrary = currentProject.getCompoundLibraryForMethod(currentProject.getActiveAcquisitionMethod());
                    if(activeLibrary != null)                    
                        MainWindow.libraryDatabaseEditor.showActiveLibrary();
                    else 
                        MainWindow.libraryDatabaseEditor.clearPanel();
                    return;
                }
            }
        }
    }

    /**
     * Switches to the all-methods view from code: selector, flag, project activation, cleared
     * panels and grouping by type, without expanding the feature branch.
     */
    public void activateAllDataForLibraryAnalysis() {
        ClusterFinderCore.getMainWindow().getMainToolbar().setAllMethodsOption();
        allMethodsSelected = true;
        ClusterFinderCore.getProjectManager().activateAllDataForLibraryAnalysis();
        clearDataPanels();
        groupTreeByType();
    }

    /**
     * Re-reads the current project and has the main toolbar rebuild its method list.
     */
    public void reloadMethodSelector() {
        currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
        ClusterFinderCore.getMainWindow().getMainToolbar().populateMethodSelector();

    }

    public void setMethodSelectorValue(AcquisitionMethod am) {
        ClusterFinderCore.getMainWindow().getMainToolbar().setSelectedMethod(am);
    }

    /**
     * Required by ListSelectionListener; list selection changes are ignored.
     */
    @Override
    public void valueChanged(ListSelectionEvent lse) {
    }
}
