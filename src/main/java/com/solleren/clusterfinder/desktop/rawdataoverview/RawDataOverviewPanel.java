/*
 * Shows a project tree on the left, a chromatogram above two spectrum views (m/z and amplitude
 * sorted) on the right, and a toolbar on top, and turns toolbar and setup-frame commands into
 * tree, chart and task actions. Tree selections go to the chromatogram and both spectrum views,
 * and the chromatogram chart sends its mouse and change events to both spectrum views.
 * Chromatogram extraction reads its settings from the setup frame, queues one generation task per
 * file (and per mass), and registers this panel as task listener. Tasks hand their datasets back
 * through addXICDataset, and when all tasks finish the tree is rebuilt on the event thread and the
 * listener is removed. Averaging works from the datasets and selected retention time range of the
 * chromatogram, reusing stored averaged spectra that match exactly.
 */
package com.solleren.clusterfinder.desktop.rawdataoverview;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.Scan;
import com.solleren.clusterfinder.data.impl.AveragedMassSpectrum;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.chromextract.XICResultReceiver;
import com.solleren.clusterfinder.desktop.chromextract.XicSetupFrame;
import com.solleren.clusterfinder.desktop.datatable.QuantTableFrame;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTree;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTreeModel;
import com.solleren.clusterfinder.desktop.projecttree.ProjectTreeSortType;
import com.solleren.clusterfinder.desktop.visualization.datasets.XICDataSet;
import com.solleren.clusterfinder.desktop.visualization.plots.ChromatogramPlotMode;
import com.solleren.clusterfinder.desktop.visualization.plots.PlotType;
import com.solleren.clusterfinder.desktop.visualization.plots.PrecisionMeasure;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.rawdatamethods.rawdataimport.FileNamesParameter;
import com.solleren.clusterfinder.modules.visualization.xic.XICgenerationModule;
import com.solleren.clusterfinder.modules.visualization.xic.XICgenerationTask;
import com.solleren.clusterfinder.modules.visualization.xic.XICgeneratorParameters;
import com.solleren.clusterfinder.parameters.Parameter;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.parameters.types.RawDataFilesParameter;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.taskcontrol.TaskControlListener;
import com.solleren.clusterfinder.utils.MassSpectraAveraging;
import com.solleren.clusterfinder.utils.MessageBox;
import com.solleren.clusterfinder.utils.Range;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Serves as its own action listener for toolbar and setup-frame commands, as task listener so it
 * learns when extraction tasks end, and as result receiver so generation tasks can add datasets to
 * the chromatogram panel.
 */
public class RawDataOverviewPanel extends JPanel implements ActionListener,
        TaskControlListener, XICResultReceiver {

    private RawDataOverviewToolbar setupToolbar;
    /**
     * Replaced as a whole by refreshFilesFromProject and setProjectTreeModel; reloadTree and
     * createXic read whichever model this field holds, and setTreeModel changes it without
     * installing it in the tree.
     */
    private ProjectTreeModel projectTreeModel;
    private ProjectTree projectTree;
    private JScrollPane projectTreeScroll;
    private SpectrumPanel currentSpectrum;
    private AmplitudeSortedSpectrumPanel amplitudeSpectrum;
    private XICPanel currentXic;
    private JSplitPane spectrumSplit;
    private JSplitPane fsSplit;
    private FileNamesParameter fileNames;
    private XicSetupFrame xicSetupFrame;
    private boolean allParametersOK;
    /**
     * Set to true when createXicNew queues tasks and cleared in loadXicResults; allTasksFinished
     * rebuilds the tree only while it is true.
     */
    private boolean runningXic;
    private QuantTableFrame quantDatataFrame;
    private Logger logger = Logger.getLogger(this.getClass().getName());



    /**
     * Commands are matched with String.equals in actionPerformed, so an event's command must equal
     * one of these strings exactly to have any effect.
     */
    public static final String EXPAND_TREE = "Expand tree";
    public static final String COLLAPSE_TREE = "Collapse tree";
    public static final String CREATE_XIC = "Extract chromatogram";
    public static final String CLEAR_XIC = "Clear chromatogram panel";
    public static final String AVERAGE_MS = "Extract average MS";
    public static final String CLEAR_AVERAGE_MS = "Clear average MS panel";



    /**
     * Lets paint set the divider proportions only once; a proportional divider location only takes
     * effect once the split pane has a size, which it first has when painted.
     */
    private boolean painted;

    /**
     * This is the default constructor
     *
     */
    public RawDataOverviewPanel() {
        super(new BorderLayout());

        setPreferredSize(new Dimension(1000, 800));
        setMinimumSize(new Dimension(800, 600));

        projectTreeModel = new ProjectTreeModel();
        projectTree = new ProjectTree(this);
        projectTree.setModel(projectTreeModel);
        projectTree.setBorder(new TitledBorder(null, "Project samples",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        // A row height of zero makes the tree ask its renderer for each row's height, so rows of
        // different heights are allowed.
        projectTree.setRowHeight(0);

        projectTreeScroll = new JScrollPane(projectTree);
        projectTreeScroll.setPreferredSize(new Dimension(200, 600));
        projectTreeScroll.setMinimumSize(new Dimension(200, 600));

        fileNames = new FileNamesParameter();

        // These sizes replace the ones set on the scroll pane a few lines above.
        projectTreeScroll.setPreferredSize(new Dimension(300, 200));
        projectTreeScroll.setMinimumSize(new Dimension(300, 100));

        currentXic = new XICPanel(PlotType.CHROMATOGRAM);
        currentXic.setBorder(new TitledBorder(null, "Chromatogram",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        currentXic.setMinimumSize(new Dimension(600, 300));
        currentXic.setPreferredSize(new Dimension(600, 400));
        // Each of the three data panels registers for tree selection events, so selecting a node
        // reaches all of them.
        projectTree.addTreeSelectionListener(currentXic);

        currentSpectrum = new SpectrumPanel(PlotType.SPECTRUM);
        currentSpectrum.setMinimumSize(new Dimension(600, 300));
        currentSpectrum.setPreferredSize(new Dimension(600, 400));
        projectTree.addTreeSelectionListener(currentSpectrum);
        // Both spectrum views get mouse events and chart change notifications from the
        // chromatogram chart.
        currentXic.getChartPanel().addChartMouseListener(currentSpectrum);
        currentXic.getChartPanel().getChart().addChangeListener(currentSpectrum);

        amplitudeSpectrum = new AmplitudeSortedSpectrumPanel(PlotType.SPECTRUM);
        amplitudeSpectrum.setMinimumSize(new Dimension(600, 300));
        amplitudeSpectrum.setPreferredSize(new Dimension(600, 400));
        projectTree.addTreeSelectionListener(amplitudeSpectrum);
        currentXic.getChartPanel().addChartMouseListener(amplitudeSpectrum);
        currentXic.getChartPanel().getChart().addChangeListener(amplitudeSpectrum);

        JTabbedPane spectrumTabbedPane = new StyledTabbedPane(SwingConstants.TOP);

        spectrumTabbedPane.setBorder(new TitledBorder(null, "Spectrum",
                TitledBorder.LEADING, TitledBorder.TOP, null, null));
        spectrumTabbedPane.setMinimumSize(new Dimension(600, 300));
        spectrumTabbedPane.setPreferredSize(new Dimension(600, 400));

        spectrumTabbedPane.addTab("m/z", null, currentSpectrum, null);
        spectrumTabbedPane.addTab("Amplitude sorted", null, amplitudeSpectrum, null);

        // The chromatogram goes in the top half and the tabbed spectrum views in the bottom half.
        spectrumSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, currentXic, spectrumTabbedPane);

        spectrumSplit.setAlignmentY(0.5f);
        spectrumSplit.setAlignmentX(0.5f);
        spectrumSplit.setPreferredSize(new Dimension(600, 800));
        // Has no effect until the pane is sized; paint sets the same proportion again on the first
        // paint.
        spectrumSplit.setDividerLocation(0.5d);
        spectrumSplit.setDividerSize(10);
        spectrumSplit.setOneTouchExpandable(true);

        // Puts the tree scroll pane on the left and the chart split on the right.
        fsSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, projectTreeScroll,
                spectrumSplit);
        fsSplit.setPreferredSize(new Dimension(800, 800));
        fsSplit.setDividerSize(10);
        fsSplit.setOneTouchExpandable(true);

        add(fsSplit, BorderLayout.CENTER);

        setupToolbar = new  RawDataOverviewToolbar(this);
        this.add(setupToolbar, BorderLayout.NORTH);

        // Created once and kept hidden; CREATE_XIC shows it, and createXicNew reads the user's
        // choices from it.
        xicSetupFrame = new XicSetupFrame(this);
        xicSetupFrame.setVisible(false);

    }

    public ProjectTree getProjectTree() {
        return projectTree;
    }

    /**
     * Only replaces the field; the scroll pane and the listeners added in the constructor still
     * refer to the tree created there.
     */
    public void setProjectTree(ProjectTree projectTree) {
        this.projectTree = projectTree;
    }

     /**
     * Refreshes file list
     */
    public void refreshFilesFromProject() {
        Runnable swingCode = new Runnable() {
            public void run() {
                // The new model is installed before the project is checked, so with no project or
                // no acquisition methods the tree shows an empty model.
                projectTreeModel = new ProjectTreeModel();
                projectTreeModel.setIncludeScanNodesInTypeMode(true);
                projectTree.setModel(projectTreeModel);

                ClusterFinderProject project = ClusterFinderCore.getCurrentProject();
                if (project == null) return;
                if (project.getAcquisitionMethods().isEmpty()) return;
                // A file may be listed under several methods; the set keeps each file only under
                // the first method that lists it.
                Set<RawDataFile> allFiles = new HashSet<>();

                for (AcquisitionMethod am : project.getAcquisitionMethods()) {
                    for (RawDataFile df : project.getFilesForMethod(am)) {
                        if (allFiles.add(df)) {
                            projectTreeModel.addRawDataFileUnderMethod(df, am);
                        }
                    }
                }
                // Expands the default nodes of the newly built model.
                reloadTree();
            }
        };
        try {
            // Called directly on the event thread because invokeAndWait throws when called from
            // it; from other threads the caller blocks until the tree is rebuilt.
            if (SwingUtilities.isEventDispatchThread()) {
                swingCode.run();
            } else {
                SwingUtilities.invokeAndWait(swingCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param newModel the new project tree model
     */
    public void setProjectTreeModel(ProjectTreeModel newModel) {
        // Set on the calling thread before the runnable is built, so the runnable installs this
        // model; the tree itself is changed only on the event thread.
        this.projectTreeModel = newModel;
        
        
        Runnable swingCode = new Runnable() {

            @Override
            public void run() {
                projectTree.setModel(projectTreeModel);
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

    /*
     * ActionListener implementation
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        // Each command is tested with its own if; a null command throws NullPointerException at
        // the first equals call.
        String command = event.getActionCommand();

        if (command.equals(EXPAND_TREE)) {
            expandProjectTree();
            // The toolbar is told after the tree has changed.
            setupToolbar.treeExpanded();
        }

        if (command.equals(COLLAPSE_TREE)) {
            collapseProjectTree();
            setupToolbar.treeCollapsed();
        }

        if (command.equals(CREATE_XIC)) {

            // Showing the frame starts nothing; extraction begins only on the EXTRACT_XICS command
            // through createXicNew.
            xicSetupFrame.setVisible(true);
        }
        
        if (command.equals(CLEAR_XIC)) {
            currentXic.clearDataSets();
        }

        if (command.equals(AVERAGE_MS)) {

            averageMassSpectra();

        }
        
        if (command.equals(CLEAR_AVERAGE_MS)) {
            // Both spectrum views are cleared together, as averaging and scan display always add
            // to both.
            currentSpectrum.getChartPanel().removeAllDataSets();
            amplitudeSpectrum.getChartPanel().removeAllDataSets();
        }


        //XIC extraction actions
        if (command.equals("EXTRACT_XICS")) {
            // These two commands are matched by literal strings rather than by the constants
            // above.
            createXicNew();
        }

        if (command.equals("CANCEL_XIC_EXTRACTION")) {
            // Cancelling only hides the setup frame; no tasks are queued.
            xicSetupFrame.setVisible(false);
        }

       if (command.equals("Show help window")) {
            ClusterFinderCore.getContextManager().showTopic("projectSetup");
        }
        
    }

    private void showDataTable() {

        quantDatataFrame.setVisible(true);
        
    }

    private void showMsCalculator () {
        // Shows the calculator window held in a static field of MainWindow.
        MainWindow.msCalculator.setVisible(true);
    }
    
    /**
     * Clears data from all three charts but, unlike resetPanel, keeps their current axis bounds.
     */
    public void clearDataPanels() {
        currentXic.clearDataSets();
        currentSpectrum.getChartPanel().removeAllDataSets();
        amplitudeSpectrum.getChartPanel().removeAllDataSets();
    }
    
    public void saveProject() {

        //check the current project
        File dataDirectory = new File(
            ClusterFinderCore.getCurrentProject().getProjectInformation().getProjectPath() + 
            File.separator + "RawData");
        if (!dataDirectory.exists()) {
            // Without that directory a warning is shown and nothing is saved.
            MessageBox.showWarningMsg("Project not defined or directory does not exist"
                    + "\nPlease create new project or open existing one first");
            return;
        }

        ClusterFinderCore.getProjectManager().saveStorableProject();
    }

    public void reloadTree() {

        //if datafiles node is not in the tree, expand the method nodes only
        if (this.projectTreeModel.getDataFilesNode().getParent() == null) {
            // Each method bin node is expanded, which also makes it viewable.
            for(DefaultMutableTreeNode methodNode : this.projectTreeModel.getMethodBinNodes()) {
                TreeNode[] pathToRoot = this.projectTreeModel.getPathToRoot(methodNode);
                TreePath path = new TreePath(pathToRoot);
                this.projectTree.expandPath(path);
            }
            return;
        }

        //tree is sorted by object types
        if (this.projectTreeModel.getSortType().equals(ProjectTreeSortType.BY_TYPE)) {

            // Expands the data files, chromatogram and averaged spectrum category nodes;
            // expandPath also makes each node's ancestors viewable.
            TreeNode node = this.projectTreeModel.getDataFilesNode();
            TreeNode[] pathToRoot = this.projectTreeModel.getPathToRoot(node);
            TreePath path = new TreePath(pathToRoot);
            this.projectTree.expandPath(path);

            node = this.projectTreeModel.getCromatogramNode();
            pathToRoot = this.projectTreeModel.getPathToRoot(node);
            path = new TreePath(pathToRoot);
            this.projectTree.expandPath(path);
            
            node = this.projectTreeModel.getAvgMsNode();
            pathToRoot = this.projectTreeModel.getPathToRoot(node);
            path = new TreePath(pathToRoot);
            this.projectTree.expandPath(path);

        }

        // Sorted by file, the data files node and each of its direct children are expanded, so
        // each file's contents show.
        if (this.projectTreeModel.getSortType().equals(ProjectTreeSortType.BY_FILE)) {
            
            TreeNode node = this.projectTreeModel.getDataFilesNode();
            TreeNode[] pathToRoot = this.projectTreeModel.getPathToRoot(node);
            TreePath path = new TreePath(pathToRoot);
            this.projectTree.expandPath(path);

            // If the sort type is neither BY_TYPE nor BY_FILE, nothing is expanded.
            int childCount = this.projectTreeModel.getChildCount(this.projectTreeModel.getDataFilesNode());

            for (int i=0; i<childCount; i++) {
                node = (TreeNode)this.projectTreeModel.getChild(this.projectTreeModel.getDataFilesNode(), i);
                pathToRoot = this.projectTreeModel.getPathToRoot(node);
                path = new TreePath(pathToRoot);
                this.projectTree.expandPath(path);
            }

        }

    }

    /**
     * Averages spectra for all XICs currently in XIC plot and that belong
     * to selected datafiles AND has the same RT range
     */
    private void averageMassSpectra() {
        // A clicked Scan is shown as it is in both spectrum views, and no averaging takes place.
        Object selectedObj = this.projectTree.getClickedObject();
        if (selectedObj instanceof Scan) {
            this.currentSpectrum.addScan((Scan)selectedObj);
            this.amplitudeSpectrum.addScan((Scan)selectedObj);
            return;
        }
        ClusterFinderProject currentProject = ClusterFinderCore.getCurrentProject();
        // Stored averages are read once; averages computed during this call are not in this array.
        AveragedMassSpectrum[] existingSpectra = currentProject.getCompleteMsList();
        // The configured ppm tolerance is the precision used for every new average.
        double precisionValue = ClusterFinderCore.getConfiguration().getMZtolerance().getPpmTolerance();
        
        // msSet lets only the first newly computed average into the views; later new averages go
        // to the tree and project only.
        boolean msSet = false;
        boolean msExists = false;
        // With no datasets in the chromatogram, nothing is done.
        if (this.currentXic.getDataSetCount() > 0) {
            
            // Several traces from the same file, such as one per mass, collapse to a single
            // average for that file.
            Set<RawDataFile> uniqueFiles = new HashSet<>();

            for (int i=0; i < this.currentXic.getDataSetCount(); i++){
                // Each dataset is cast to XICDataSet; a null entry is skipped.
                XICDataSet xyset = (XICDataSet) this.currentXic.getDataSet(i);
                if (xyset != null) uniqueFiles.add(xyset.getDataFile());
            }

            // One retention time range, the one selected in the chromatogram, is applied to every
            // file.
            Range rtRange =  this.currentXic.getSelectedRTRange();
            
            for (RawDataFile dataFile : uniqueFiles) {
                msExists = false;
                for (AveragedMassSpectrum ams : existingSpectra) {
                    // A stored average matches only on the same file and exactly equal range
                    // bounds; a stored 1.0 to 5.0 against a selected 1.0 to 5.000001 makes a new
                    // average.
                    if (ams.getDataFile().equals(dataFile) && 
                            ams.getRtRange().getMin() == rtRange.getMin() &&
                            ams.getRtRange().getMax() == rtRange.getMax()) {
                        msExists = true;
                        // Every matching stored average is shown, even when more than one matches.
                        currentSpectrum.addAvgMs(ams);
                        amplitudeSpectrum.addAvgMs(ams);
                    }
                }
                if (!msExists) {
                    // Computes a new average for the file over the selected range in PPM units,
                    // then adds it to both tree and project.
                    MassSpectraAveraging msavg = new MassSpectraAveraging(dataFile, rtRange, PrecisionMeasure.PPM, precisionValue);
                    currentProject.addAverageSpectrumToTree(msavg.getAveragedSpectrum());
                    currentProject.addAverageSpectrumToProject(msavg.getAveragedSpectrum());
                    if (!msSet) {
                    currentSpectrum.addAvgMs(msavg.getAveragedSpectrum());
                    amplitudeSpectrum.addAvgMs(msavg.getAveragedSpectrum());
                    msSet = true;
                    }
                }
            }
        }
    }
    
    /**
     * Creates XICs for the files of the active acquisition method using the
     * module parameters, reusing XICs that already exist
     */
    private void createXic() {
        
        // Uses the shared module instance and the parameters held for its class in the
        // configuration.
        ClusterFinderProcessingModule xicGenerationModule =
            ClusterFinderCore.getModuleInstance(
            XICgenerationModule.class);

        ParameterSet xicModuleParameters = 
                ClusterFinderCore.getConfiguration().
                getModuleParameters(xicGenerationModule.getClass());
        XICDataSet[] existingXics = projectTreeModel.getXics();
        AcquisitionMethod am = ClusterFinderCore.getCurrentProject().getActiveAcquisitionMethod();
        ArrayList<RawDataFile> filesToProcess = 
            new ArrayList<>(Arrays.asList(ClusterFinderCore.getCurrentProject().getFilesForMethod(am)));
        
        // Each stored chromatogram that matches the module parameters is shown, and its file is
        // dropped from the work list.
        for (XICDataSet currentXicDataSet : existingXics) {
            if (doesXicExist(currentXicDataSet, xicModuleParameters)) {
                if (filesToProcess.contains(currentXicDataSet.getDataFile()))  {
                    // remove takes away only the first occurrence of the file in the list.
                    filesToProcess.remove(currentXicDataSet.getDataFile());
                }
                currentXic.addXICDataset(currentXicDataSet);
            }
        }

        //if there are no files to process, return
        if (filesToProcess.size() == 0) return;

        LinkedList<String> errorMessages = new LinkedList<>();

        boolean allParametersOK = true;

        // Only RawDataFilesParameter entries get the remaining files; checkValue adds its error
        // text to errorMessages and returns false on failure.
        for (Parameter p : xicModuleParameters.getParameters()) {
            if (p instanceof RawDataFilesParameter) {
                RawDataFilesParameter bp = (RawDataFilesParameter) p;
                bp.setValue(filesToProcess.toArray(new RawDataFile[filesToProcess.size()]));
                boolean checkOK = bp.checkValue(errorMessages);
                if (!checkOK)  allParametersOK = false;
            }
        }

        if (!allParametersOK) {
            // Error messages are joined one per line into a single dialog, and nothing is queued.
            StringBuilder message = new StringBuilder();
            for (String m : errorMessages) {
                message.append(m).append("\n");
            }
            ClusterFinderCore.getDesktop().displayMessage(message.toString());
            return;
        }

        logger.finest("Setting parameters for module "
                + xicGenerationModule.getName());

        // The module is run with the result of cloneParameter rather than the configured set
        // itself.
        ParameterSet parametersCopy = xicModuleParameters.cloneParameter();

        logger.finest("Starting module " + xicGenerationModule.getName()
                + " with parameters " + parametersCopy);

        ArrayList<Task> tasks = new ArrayList<>();
        // runModule fills the list with its tasks, which are then handed to the task controller;
        // no task listener is added here, so runningXic is left unchanged.
        xicGenerationModule.runModule(parametersCopy, tasks);

        ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));

    }

    private void createXicNew() {
        // All extraction settings come from the setup frame, read once before validation.
        RawDataFile[] filesToProcess = xicSetupFrame.getFilesToProcess();
        double[] mzToExtract = xicSetupFrame.getMzToExtract();
        ChromatogramPlotMode plotMode = xicSetupFrame.getPlotMode();
        double extractionWindow = xicSetupFrame.getExtractionWindow();
        PrecisionMeasure pm = xicSetupFrame.getMzErrorType();
        Range rtRange = xicSetupFrame.getRtRange();
        Integer msLevel = xicSetupFrame.getMsLevel();

        // With no files selected, a warning is shown and the frame stays open so the user can
        // correct the choice.
        if (filesToProcess.length == 0) {
            MessageBox.showWarningMsg("No data files selected!");
            this.xicSetupFrame.setVisible(true);
            return;
        }

        // Only XIC mode needs masses; the other plot modes need none.
        if (plotMode.equals(ChromatogramPlotMode.XIC) && mzToExtract.length == 0)  {
            MessageBox.showWarningMsg("No masses specified or formatting is wrong!");
            this.xicSetupFrame.setVisible(true);
            return;
        }
        
        // The frame is hidden and the chromatogram cleared before any task is queued, so results
        // are added to an empty plot.
        this.xicSetupFrame.setVisible(false);

        this.currentXic.clearDataSets();

        this.runningXic = true;

        ArrayList<Task> tasks = new ArrayList<>();

        for (RawDataFile df : filesToProcess) {

            // Created once per file; in XIC mode each pass of the loop below sets its values again
            // before creating that mass's task.
            XICgeneratorParameters xgp = new XICgeneratorParameters();
            
            if (plotMode.equals(ChromatogramPlotMode.XIC)) {

                boolean multipleMasses = (mzToExtract.length > 1);
               
                for (int mzIdx=0; mzIdx < mzToExtract.length; mzIdx++) {

                    double mz = mzToExtract[mzIdx];

                    // DATA_FILES holds the whole selection, while each task is given its own file
                    // df.
                    xgp.getParameter(XICgeneratorParameters.DATA_FILES).setValue(filesToProcess);
                    xgp.getParameter(XICgeneratorParameters.EXTRACTION_MASS).setValue(mz);
                    xgp.getParameter(XICgeneratorParameters.MASS_PRECISION_TYPE).setValue(pm);
                    xgp.getParameter(XICgeneratorParameters.MASS_PRECISION_VALUE).setValue(extractionWindow);
                    xgp.getParameter(XICgeneratorParameters.RT_RANGE).setValue(rtRange);
                    xgp.getParameter(XICgeneratorParameters.MS_LEVEL).setValue(msLevel);
                    xgp.getParameter(XICgeneratorParameters.PLOT_TYPE).setValue(plotMode);

                    // True only for the first mass when more than one is given; for masses 300.1
                    // and 301.1 the first task gets true and the second false, and a single mass
                    // gives false.
                    boolean isExact = (multipleMasses && mzIdx == 0);
                    Task newTask = new XICgenerationTask(xgp, df, this, isExact);
                    tasks.add(newTask);

                }

            } else {

                // Outside XIC mode no mass or precision values are set, and one task is created
                // per file.
                xgp.getParameter(XICgeneratorParameters.DATA_FILES).setValue(filesToProcess);
                xgp.getParameter(XICgeneratorParameters.RT_RANGE).setValue(rtRange);
                xgp.getParameter(XICgeneratorParameters.MS_LEVEL).setValue(msLevel);
                xgp.getParameter(XICgeneratorParameters.PLOT_TYPE).setValue(plotMode);

                Task newTask = new XICgenerationTask(xgp, df, this);
                tasks.add(newTask);
            }
        }

        // The listener is added before the tasks are queued, so the finish notification for this
        // batch is not missed; loadXicResults removes it.
        ClusterFinderCore.getTaskController().addTaskControlListener(this);
        ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[tasks.size()]));

    }

    
    
    private boolean doesXicExist(XICDataSet xicToCheck, ParameterSet xicModuleParameters) {
        boolean xicExists = false;
        // The chromatogram's file must be among the project's visible data files.
        ArrayList<RawDataFile> files =
            new ArrayList<>(Arrays.asList(ClusterFinderCore.getCurrentProject().getVisibleDataFiles()));

        // The casts expect each parameter to hold a value of the given type; a null MS level,
        // precision value or mass throws on unboxing.
        int msLevel = (int) xicModuleParameters.getParameter(XICgeneratorParameters.MS_LEVEL).getValue();
        Range rtRange = (Range)xicModuleParameters.getParameter(XICgeneratorParameters.RT_RANGE).getValue();
        ChromatogramPlotMode plotMode = (ChromatogramPlotMode) xicModuleParameters.getParameter(XICgeneratorParameters.PLOT_TYPE).getValue();
        PrecisionMeasure precisionType = (PrecisionMeasure) xicModuleParameters.getParameter(XICgeneratorParameters.MASS_PRECISION_TYPE).getValue();
        double precisionValue = (double) xicModuleParameters.getParameter(XICgeneratorParameters.MASS_PRECISION_VALUE).getValue();
        double mass2extract = (double) xicModuleParameters.getParameter(XICgeneratorParameters.EXTRACTION_MASS).getValue();
       
        // Common criteria are file, MS level, exactly equal range bounds and plot mode.
        if (files.contains(xicToCheck.getDataFile()) && 
                xicToCheck.getMsLevel() == msLevel &&
                xicToCheck.getRtRange().getMin() == rtRange.getMin() &&
                xicToCheck.getRtRange().getMax() == rtRange.getMax() &&
                xicToCheck.getPlotMode().equals(plotMode)) {
            // TIC and base peak chromatograms match on the common criteria alone.
            if (plotMode.equals(ChromatogramPlotMode.TIC) || plotMode.equals(ChromatogramPlotMode.BASEPEAK)) {
                xicExists = true;
            }
            // An XIC also needs the same precision type and exactly equal precision value and
            // mass; 500.25 against 500.2500001 does not match.
            if (plotMode.equals(ChromatogramPlotMode.XIC) && 
                    xicToCheck.getPrecisionType().equals(precisionType) && 
                    xicToCheck.getPrecisionValue() == precisionValue &&
                    xicToCheck.getMass2extract() == mass2extract) {
                xicExists = true;
            }
            
        }
        return xicExists;
    }

        /**
     * Collapses all nodes in the project tree except for the top level one
     */
    private void collapseProjectTree() {
        // Rows are collapsed from the last down to row 2, so collapsing a row never shifts the
        // indices still to be visited; rows 0 and 1 are left as they are.
        for (int row = projectTree.getRowCount() - 1; row >= 2; row--) {
            projectTree.collapseRow(row);
        }

       //show top level of the tree
        DefaultMutableTreeNode currentNode = ((DefaultMutableTreeNode) projectTree.getModel().getRoot());
        do {
            if (currentNode.getLevel() == 1) {
                projectTree.expandPath(new TreePath(currentNode.getPath()));
            }
            currentNode = currentNode.getNextNode();
        } while (currentNode != null);

    }

    private void expandProjectTree() {
        
        // getRowCount is read again on each pass, so rows revealed by an expansion are visited
        // too; nodes whose text is "Scans" stay collapsed, so their children are not reached.
        for (int row = 0; row < projectTree.getRowCount(); row++) {
            TreePath treePath = projectTree.getPathForRow(row);
            if (!"Scans".equals(treePath.getLastPathComponent().toString())) {
                projectTree.expandRow(row);
            }
        }
    }

   
    public ProjectTreeModel getTreeModel() {
        return projectTreeModel;
    }

    /**
     * Only replaces the field; unlike setProjectTreeModel it does not install the model in the
     * tree.
     */
    public void setTreeModel(ProjectTreeModel treeModel) {
        this.projectTreeModel = treeModel;
    }

    @Override
    public void paint(Graphics g) {

        // The parent paint runs first, so the panels are sized when the dividers are placed.
        super.paint(g);

        if (!painted) {
            painted = true;
            // On the first paint the chart split is halved and the tree gets a fifth of the width;
            // at 1000 pixels wide with a 10 pixel divider that is (1000 - 10) × 0.2 = 198 pixels.
            // The resize weights hand out extra space in the same proportions.
            spectrumSplit.setDividerLocation(0.5);
            spectrumSplit.setResizeWeight(0.5);
            fsSplit.setDividerLocation(0.2);
            fsSplit.setResizeWeight(0.2);
        }

    }
    
    public XICPanel getCurrentXic() {
        return this.currentXic;
    }

     //XICResultReceiver
    @Override
    public void addXICDataset(XICDataSet dataSet) {
        this.currentXic.addXICDataset(dataSet);
    }

    @Override
    public void restoreXICBounds() {
        // Resets the chromatogram axes to fit its data.
        this.currentXic.getChartPanel().restoreAutoBounds();
    }

    /**
     * Clears all three charts and resets their axes, unlike clearDataPanels, which keeps the
     * bounds.
     */
    public void resetPanel() {
        this.currentXic.clearDataSets();
        this.currentXic.getChartPanel().restoreAutoBounds();
        this.currentSpectrum.getChartPanel().removeAllDataSets();
        this.currentSpectrum.getChartPanel().restoreAutoBounds();
        this.amplitudeSpectrum.getChartPanel().removeAllDataSets();
        this.amplitudeSpectrum.getChartPanel().restoreAutoBounds();
    }

    public void populateXicExtractor(Set<AcquisitionMethod> activeMethods) {
        // Fills the setup frame's file list from the given methods, then sets its polarity.
        xicSetupFrame.populateFileList(activeMethods);
        xicSetupFrame.setActivePolarity();
    }

    @Override
    public void numberOfWaitingTasksChanged(int numOfTasks) {

    }

    @Override
    public void allTasksFinished(boolean atf) {
        // The flag passed in is not used; the tree is rebuilt only after an extraction started by
        // createXicNew.
        if (runningXic) loadXicResults();
    }

    private void loadXicResults() {
        
        // Deferred to the event thread, so refreshFilesFromProject runs its code directly there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The listener is removed before the rebuild, so batches queued by other code do
                // not trigger it later; runningXic is cleared only after the tree is rebuilt.
                ClusterFinderCore.getTaskController().removeTaskControlListener(RawDataOverviewPanel.this);
                refreshFilesFromProject();
                runningXic = false;
            }
        });
    }
}
