/*
 * Manages a project's acquisition methods and their raw data files as a Swing panel, with one tab
 * per method holding a RawDataLoaderPanel. Command strings arrive in actionPerformed, which hands
 * each to a handler. The handlers update the current project, the method records in the database
 * through DatabaseUtils, the saved preferences and other panels of the main window. The
 * methodPanels map ties methods to their tab panels so refreshMethodData and
 * replaceAcquisitionMethod can find them. A library attached to a new method is loaded by a
 * background task, and its completion is picked up in statusChanged.
 */
package com.solleren.clusterfinder.desktop.rawdataimport;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.Polarity;
import com.solleren.clusterfinder.data.RawDataFile;
import com.solleren.clusterfinder.data.impl.SimpleAcquisitionMethod;
import com.solleren.clusterfinder.desktop.StyledTabbedPane;
import com.solleren.clusterfinder.desktop.acqmeth.MethodDefinitionDialog;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.parameters.types.MSModeParameter;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MessageBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Acts as the action listener for its own toolbar and as the task listener for the library load
 * tasks it starts.
 */
public class DataImportPanel extends JPanel implements ActionListener, TaskListener {

    private DataImportToolbar dataImportToolbar;
    private JTabbedPane rawDataTabbedPane;
    private MethodDefinitionDialog methodDefinitionDialogue;
    private ClusterFinderProjectImpl currentProject;
    private TableModelListener modelListener;
    /**
     * Filled only by createNewAcquisitionMethod and loadNewProjectData; tabs added by
     * initFirstMethod or addNextMethod get no entry here.
     */
    private HashMap<AcquisitionMethod, RawDataLoaderPanel> methodPanels;
    /**
     * Marks the tab of the project's active method; refreshMethodData and setActiveMethodTab keep
     * it on at most that tab.
     */
    private final static Icon activeMethodTabIcon = new ImageIcon(ClusterFinderCore.iconDir + "/activeTab.png");

    /**
     * The first filter accepts both formats and is made the chooser's default in addRawDataFiles.
     */
    private final static FileFilter[] filters
        = {
            new FileNameExtensionFilter("All raw data files","mzML","mzXML"),
            new FileNameExtensionFilter("mzML files","mzML"),
            new FileNameExtensionFilter("mzXML files","mzXML")
            };

    /**
     * Each value is both the text and the action command for a button, and actionPerformed matches
     * on it, so changing a string here changes what the toolbar sends.
     */
    public final static String ADD_NEW_SEPARATION_METHOD = "Add new separation method";
    public final static String REMOVE_SEPARATION_METHOD = "Remove separation method";
    public final static String EDIT_SEPARATION_METHOD = "Edit separation method";
    public final static String ACTIVATE_METHOD_FILES = "Activate method data";
    public final static String ACTIVATE_ALL_FILES = "Activate all data files";
    public final static String ADD_RAW_DATA_FILES = "Add raw data files";
    public final static String REMOVE_RAW_DATA_FILES = "Remove selected raw data files";    
    public final static String CREATE_ACQ_METHOD = "Create new method";
    public final static String SAVE_EDIT_ACQ_METHOD = "Save changes to method";    
    public final static String LOAD_METHOD_FROB_DB = "Load method from database";
    public final static String ACCEPT_SELECTED_METHOD = "Accept selected method";
    
    /**
     * The listener tml is handed to every RawDataLoaderPanel this panel creates.
     */
    public DataImportPanel(TableModelListener tml) {
        super(new BorderLayout());
        TitledBorder border = new TitledBorder(null, "Manage raw data files", TitledBorder.LEADING, TitledBorder.TOP, new Font("Arial", Font.BOLD, 14), null);
        setBorder(border);
        modelListener = tml;
        setPreferredSize(new Dimension(600, 300));
        setMinimumSize(new Dimension(300, 300));
        dataImportToolbar = new DataImportToolbar(this);
        add(dataImportToolbar, BorderLayout.NORTH);
        rawDataTabbedPane = new StyledTabbedPane();
        add(rawDataTabbedPane, BorderLayout.CENTER);
        rawDataTabbedPane.setAlignmentY(Component.TOP_ALIGNMENT);
        rawDataTabbedPane.setAlignmentX(Component.LEFT_ALIGNMENT);
        // One hidden dialog is created here and reused for every create and edit; callers clear
        // and reload it before showing it.
        methodDefinitionDialogue = new MethodDefinitionDialog(this, true);
        methodDefinitionDialogue.setVisible(false);
        // Cached at construction; loadNewProjectData reads it again when a different project is
        // opened.
        currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
        methodPanels = new HashMap<AcquisitionMethod, RawDataLoaderPanel>();
    }

    /**
     * Dispatches on the command string with separate ifs; the strings are distinct, so at most one
     * handler runs, and unknown commands are ignored.
     */
    @Override
    public void actionPerformed(ActionEvent event) {

        String command = event.getActionCommand();
        if (command.equals(ADD_NEW_SEPARATION_METHOD)) {
            addSeparationMethod();
        }
        if (command.equals(REMOVE_SEPARATION_METHOD)) {
            removeSeparationMethod();
        }
        if (command.equals(EDIT_SEPARATION_METHOD)) {
            editSeparationMethod();
        }
        if (command.equals(ACTIVATE_METHOD_FILES)) {
            activateMethod();
        }
        if (command.equals(ACTIVATE_ALL_FILES)) {
            activateAllFiles();
        }
        if (command.equals(ADD_RAW_DATA_FILES)) {
            addRawDataFiles();
        }
        if (command.equals(REMOVE_RAW_DATA_FILES)) {
            removeRawDataFiles();
        }

        if (command.equals(CREATE_ACQ_METHOD)) {
            createNewAcquisitionMethod();
        }
        if (command.equals(SAVE_EDIT_ACQ_METHOD)) {
            saveChangesToExistingMethod();
        }
    }

    /**
     * Applies the dialog's edited method to the selected tab. A changed method id makes the
     * project replace the old method; the same id only updates the database row. The saved MS mode
     * preference is then made to follow the method's polarity. If validation fails, the edited
     * method is loaded back into the dialog and the dialog stays open.
     */
    private void saveChangesToExistingMethod() {
        AcquisitionMethod editedMethod = methodDefinitionDialogue.getCurrentMethod();
        if (methodDefinitionDialogue.validateMethodParameters()) {
            RawDataLoaderPanel selectedPanel = (RawDataLoaderPanel) rawDataTabbedPane.getSelectedComponent();
            AcquisitionMethod currentActiveMethod = selectedPanel.getPanelMethod();
            // For example, if the tab holds id "LC-POS" and the dialog returns "LC-NEG", the
            // project swaps the methods; if both are "LC-POS", only the database is updated.
            if (!currentActiveMethod.getMethodId().equals(editedMethod.getMethodId())) {
                ClusterFinderCore.getCurrentProject().replaceAcquisitionMethod(currentActiveMethod, editedMethod);
            }
            else
            {
                try {
                    DatabaseUtils.updateAcquisitionMethodData(editedMethod);
                } catch (Exception e) {
                    // A failed database update is reported, but the preference, title and refresh
                    // steps below still run.
                    new ErrorDialog("Failed to update method data in the database!", e);
                }
            }
            // Any polarity other than Negative maps to positive mode.
            String mode = MSModeParameter.POSITIVE_MODE;
            if (editedMethod.getMethodPolarity().equals(Polarity.Negative)) {
                mode = MSModeParameter.NEGATIVE_MODE;
            }
            ClusterFinderCore.getConfiguration().getPreferences().getParameter(ClusterFinderPreferences.msMode).setValue(mode);
            MainWindow.preferencesFrame.updatePreferencesPanelFromConfiguration();
            // The preferences panel is refreshed from the configuration before saving, so the
            // panel shows the new mode.
            MainWindow.preferencesFrame.saveCurrentConfiguration();
            rawDataTabbedPane.setTitleAt(rawDataTabbedPane.getSelectedIndex(), editedMethod.getMethodName());
            // The data examiner's method selector is reloaded only in the "MLSDiscovery" run mode.
            if(ClusterFinderCore.getRunMode().equals("MLSDiscovery"))
                ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().reloadMethodSelector();
            ((MainWindow) ClusterFinderCore.getDesktop()).updateTitle();
            //Update all methods in the list
            refreshMethodData();
            // The dialog is hidden only after a successful save.
            methodDefinitionDialogue.setVisible(false);
        } else {
            methodDefinitionDialogue.loadMethod(editedMethod);
        }

    }

    /**
     * Registers the dialog's method and gives it a new tab, which becomes selected. A method whose
     * id matches an available one is updated in the database instead of inserted. Either way, the
     * method is added to the project.
     */
    private void createNewAcquisitionMethod() {
        if (methodDefinitionDialogue.validateMethodParameters()) {
            AcquisitionMethod newMethod = methodDefinitionDialogue.getCurrentMethod();
            boolean loadNew = true;
            // The loop does not stop at the first match; every available method with the same id
            // triggers an update.
            for (AcquisitionMethod m : ClusterFinderCore.getAvailableAcquisitionMethods()) {
                if (m.getMethodId().equals(newMethod.getMethodId())) {
                    try {
                        DatabaseUtils.updateAcquisitionMethodData(newMethod);
                    } catch (Exception e) {
                        new ErrorDialog("Failed to update method data in the database!", e);
                    }
                    loadNew = false;
                }
            }
            if (loadNew) {
                try {
                    DatabaseUtils.addAcquisitionMethodToDatabase(newMethod);
                    // Reloads the list of available methods, so the next id check finds this
                    // method.
                    ClusterFinderCore.loadAcquisitionMethodsFromDatabase();
                } catch (Exception e) {
                    new ErrorDialog("Failed to load new method in the database!", e);
                }
            }
            currentProject.addAcquisitionMethod(newMethod);
            RawDataLoaderPanel newDataPanel = new RawDataLoaderPanel(newMethod, modelListener);
            rawDataTabbedPane.addTab(newMethod.getMethodName(), newDataPanel);
            // New tabs are appended, so the last index is the one just added.
            rawDataTabbedPane.setSelectedIndex(rawDataTabbedPane.getTabCount()-1);
            methodPanels.put(newMethod, newDataPanel);
            // Optional library step: the dialog's library is looked up in the database by id and
            // created there if absent, then loaded in the background.
            if(methodDefinitionDialogue.getMethodLibrary()!=null)
            {
                DatabaseLibrary lib  = methodDefinitionDialogue.getMethodLibrary();
                try {                    
                    DatabaseLibrary dblib = DatabaseUtils.getLibraryFromDatabaseById(lib.getLibraryId());
                    if(dblib==null)
                    {
                        String libraryId  = DatabaseUtils.createLibrary(lib.getLibraryName(), lib.getLibraryDescription(), lib.getPolarity());
                        // The library is read back under the id createLibrary returns, so the rest
                        // of this step uses the stored record.
                        lib = DatabaseUtils.getLibraryFromDatabaseById(libraryId);
                    }
                } catch (Exception e) {
                    // A lookup or create failure is only printed, and the dialog's own library
                    // object is used for display and loading.
                    e.printStackTrace();
                }
                newDataPanel.showLibrary(lib);               
                MassSpecLibraryLoadFromDatabaseTask loadTask = new MassSpecLibraryLoadFromDatabaseTask(lib);
                loadTask.setLibraryMethod(newMethod);
                // Registering this panel lets statusChanged attach the loaded library to newMethod
                // when the task finishes.
                loadTask.addTaskListener(this);
                ClusterFinderCore.getTaskController().addTask(loadTask);
            }
            ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().reloadMethodSelector();
            ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().showCurrentDesign();
            methodDefinitionDialogue.setVisible(false);
        }

    }

    /**
     * The project must have an active method; its name is quoted in the warning before all data is
     * activated for review.
     */
    private void activateAllFiles() {
        String method = currentProject.getActiveAcquisitionMethod().getMethodName();
        MessageBox.showWarningMsg("Data for all methods will be available for review\nof spectra and chromatograms"
                + "\nExport is still only possible for " + method);
        ClusterFinderCore.getProjectManager().activateAllDataForLibraryAnalysis();
    }

    /**
     * Adds a default positive-mode method and its tab, without the active icon and without a
     * methodPanels entry.
     */
    public void initFirstMethod()
    {
        AcquisitionMethod firstMethod = new SimpleAcquisitionMethod("LC-POS","LC positive", Polarity.Positive,1);
        currentProject.addAcquisitionMethod(firstMethod);
        RawDataLoaderPanel newDataPanel = new RawDataLoaderPanel(firstMethod, modelListener);
        rawDataTabbedPane.addTab(firstMethod.getMethodName(), newDataPanel);
    }
    
     /**
      * Adds the given method to the project and a tab for it, naming the panel after the method.
      * It returns the tabbed pane to the caller.
      */
     public JTabbedPane addNextMethod(AcquisitionMethod NextMethod) {
         
        AcquisitionMethod nextMethod = NextMethod;
        currentProject.addAcquisitionMethod(nextMethod);
        RawDataLoaderPanel newDataPanel = new RawDataLoaderPanel(nextMethod, modelListener);
         newDataPanel.setName(nextMethod.getMethodName());
        rawDataTabbedPane.addTab(nextMethod.getMethodName(), newDataPanel);
        return rawDataTabbedPane;
    }
             
    /**
     * Returns when the project has no methods; otherwise it opens the dialog in edit mode on the
     * selected tab's method, with database loading disabled.
     */
    private void editSeparationMethod() {
        if (currentProject.getAcquisitionMethods().size() == 0) {
            return;
        }
        AcquisitionMethod selectedMethod = ((RawDataLoaderPanel) rawDataTabbedPane.getSelectedComponent()).getPanelMethod();
        methodDefinitionDialogue.clearEditor();
        methodDefinitionDialogue.loadMethod(selectedMethod);
        methodDefinitionDialogue.setTask("EDIT_METHOD");
        methodDefinitionDialogue.setDbLoadButtonsActive(false);
        methodDefinitionDialogue.setVisible(true);
    }

    /**
     * Does nothing until the project is initialized; otherwise it opens the dialog on a blank
     * method with database loading enabled.
     */
    public void addSeparationMethod() {
        if (currentProject.getProjectInformation().isInitialized()) {
            methodDefinitionDialogue.clearEditor();
            methodDefinitionDialogue.loadMethod(new SimpleAcquisitionMethod());
            methodDefinitionDialogue.setTask("CREATE_METHOD");
            methodDefinitionDialogue.setDbLoadButtonsActive(true);
            methodDefinitionDialogue.setVisible(true);
        }
    }

    /**
     * After confirmation, removes the selected tab's method from the project, the pane and the
     * map; other panels are refreshed only in the "MLSDiscovery" run mode.
     */
    private void removeSeparationMethod() {
        if (currentProject.getAcquisitionMethods().size() == 0) {
            return;
        }
        int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected method?\n"
                + "This will also remove all associated raw data and results.");
        if (choice == JOptionPane.YES_OPTION) {
            AcquisitionMethod selectedMethod = ((RawDataLoaderPanel) rawDataTabbedPane.getSelectedComponent()).getPanelMethod();
            currentProject.deleteAcquisitionMethod(selectedMethod);
            rawDataTabbedPane.remove(rawDataTabbedPane.getSelectedIndex());
            methodPanels.remove(selectedMethod);
            if(ClusterFinderCore.getRunMode().equals("MLSDiscovery"))
            {
                ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().reloadMethodSelector();
                ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().showCurrentDesign();
            }
        }
    }

    /**
     * Rebuilds the method map from the current project and adds one tab per method, filled with
     * that method's files. Tabs already in the pane are not removed here.
     */
    public void loadNewProjectData() {
        currentProject = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();
        int counter = 0;
        methodPanels.clear();
        for (AcquisitionMethod am : currentProject.getAcquisitionMethods()) {
            RawDataLoaderPanel loader = new RawDataLoaderPanel(am, modelListener);
            methodPanels.put(am, loader);
            RawDataFile[] rfiles = currentProject.getFilesForMethod(am);
            String panelName = am.getMethodName();
            // The first method's tab gets the active icon by position, not by checking the
            // project's active method.
            if (counter == 0) {
                rawDataTabbedPane.addTab(panelName, activeMethodTabIcon, loader);
            } else {
                rawDataTabbedPane.addTab(panelName, loader);
            }
            for (RawDataFile rdf : rfiles) {
                loader.getFileTable().addRawDataFile(rdf);
            }
            counter++;
        }
    }

    /**
     * Re-applies each mapped method to its panel. It then scans every tab, renaming the tab whose
     * panel holds that method and moving the active icon to the active method's tab. Every tab
     * must hold a RawDataLoaderPanel, or the cast fails; an empty map leaves titles and icons
     * unchanged.
     */
    public void refreshMethodData() {
        for (Map.Entry<AcquisitionMethod, RawDataLoaderPanel> entry : methodPanels.entrySet()) {
            entry.getValue().setPanelMethod(entry.getKey());
            entry.getValue().revalidate();
            entry.getValue().repaint();
            for(int i =0;i<rawDataTabbedPane.getTabCount();i++)
            {
                RawDataLoaderPanel c = (RawDataLoaderPanel)rawDataTabbedPane.getComponentAt(i);
                if(c.getPanelMethod().equals(entry.getKey()))
                    rawDataTabbedPane.setTitleAt(i, entry.getKey().getMethodName());
                // The icon is cleared first so that, after the check below, only the active
                // method's tab keeps it.
                rawDataTabbedPane.setIconAt(i, null);
                if(c.getPanelMethod()!=null)
                    if(ClusterFinderCore.getCurrentProject()!=null)
                        if(c.getPanelMethod().equals(ClusterFinderCore.getCurrentProject().getActiveAcquisitionMethod()))
                            rawDataTabbedPane.setIconAt(i, activeMethodTabIcon);
            }
        }
    }

    /**
     * Re-keys the panel of oldMethod under newMethod. If no entry equals oldMethod, value stays
     * null, and newMethod is then mapped to null.
     */
    public void replaceAcquisitionMethod(AcquisitionMethod oldMethod, AcquisitionMethod newMethod) {
        RawDataLoaderPanel value = null;
        for (Map.Entry<AcquisitionMethod, RawDataLoaderPanel> entry : methodPanels.entrySet()) {
            if (entry.getKey().equals(oldMethod)) {
                value = entry.getValue();
                // The key equals oldMethod here, so the panel is given the old method, not
                // newMethod.
                value.setPanelMethod(entry.getKey());
                value.revalidate();
                value.repaint();
            }
        }
        methodPanels.remove(oldMethod);
        methodPanels.put(newMethod, value);
    }
    
    /**
     * Does nothing when the project has no methods or when the selected tab's method is already
     * active. Otherwise the method is activated for library analysis and the data examiner's
     * selector is set to it.
     */
    private void activateMethod() {
        if (currentProject.getAcquisitionMethods().isEmpty()) {
            return;
        }
        AcquisitionMethod selectedMethod = ((RawDataLoaderPanel) rawDataTabbedPane.getSelectedComponent()).getPanelMethod();
        if(currentProject.getActiveAcquisitionMethod()!=null)
            if(currentProject.getActiveAcquisitionMethod().equals(selectedMethod))
                return;
        ClusterFinderCore.getProjectManager().activateMethodForLibraryAnalysis(selectedMethod);        
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().setMethodSelectorValue(selectedMethod);
    }

    /**
     * Matches by method id rather than object equality. The matching tab is selected and given the
     * icon, and every other tab loses its icon; if several tabs share the id, the last one stays
     * selected.
     */
    public void setActiveMethodTab(AcquisitionMethod activeMethod)
    {
        for (int i = 0; i < rawDataTabbedPane.getTabCount(); i++) {
            RawDataLoaderPanel methodPanel = (RawDataLoaderPanel)rawDataTabbedPane.getComponentAt(i);
            if (methodPanel!=null && methodPanel.getPanelMethod().getMethodId().equals(activeMethod.getMethodId())) {
                rawDataTabbedPane.setSelectedIndex(i);
                rawDataTabbedPane.setIconAt(i, activeMethodTabIcon);
            }
            else
            {                
                rawDataTabbedPane.setIconAt(i, null);
            }
        } 
    }

    /**
     * Returns when the project has no methods. Otherwise it lets the user pick several mzML or
     * mzXML files and hands them to the selected tab's loader.
     */
    private void addRawDataFiles() {
        if(currentProject.getAcquisitionMethods().size()==0)
            return;
        JFileChooser chooser = new JFileChooser();
        // Turning off the accept-all filter limits the chooser to the filters added below.
        chooser.setAcceptAllFileFilterUsed(false);
        for (FileFilter filter : filters) {
            chooser.setFileFilter(filter);
        }

        chooser.setFileFilter(filters[0]);
        File homeDir = ClusterFinderCore.getConfiguration().getPreferences().
                getParameter(ClusterFinderPreferences.homeDirectory).getValue();
        // The preferred home directory is used only when it is set and exists; otherwise the
        // chooser keeps its default directory.
        if (homeDir != null) {
            if (homeDir.exists()) {
                chooser.setCurrentDirectory(homeDir);
            }
        }
        chooser.setMultiSelectionEnabled(true);
        int returnVal = chooser.showOpenDialog(ClusterFinderCore.getDesktop().getMainPanel());
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] selectedFiles = chooser.getSelectedFiles();
            RawDataLoaderPanel activeLoader = ((RawDataLoaderPanel) rawDataTabbedPane.getSelectedComponent());
            activeLoader.loadFiles(selectedFiles);

        }
    }

    /**
     * After confirmation, each selected file is detached from the experiment design, the input
     * file map and its method. It is then closed, and its copy under the project's RawData folder
     * is deleted. Then its row is removed and the results views are refreshed.
     */
    private void removeRawDataFiles() {
        if(currentProject.getAcquisitionMethods().size()==0)
            return;
        RawDataLoaderPanel selectedPanel = (RawDataLoaderPanel) rawDataTabbedPane.getSelectedComponent();
        RawFilesTable fileTable = selectedPanel.getFileTable();
        RawFilesTableModel tmodel = (RawFilesTableModel) fileTable.getModel();
        // Only visible data files are matched; a selected row whose file is not among them is
        // still removed from the table below.
        RawDataFile[] projectFiles = currentProject.getVisibleDataFiles();
        int choice = MessageBox.showChoiceMsg("Are you sure you want to remove selected files?");
        if (choice == JOptionPane.YES_OPTION) {
            int[] selectedRows = fileTable.getSelectedRows();
            for (int i : selectedRows) {
                // Column 0 of the model holds the RawDataFile object itself.
                RawDataFile selectedFile = (RawDataFile) tmodel.getValueAt(i, 0);
                for (RawDataFile df : projectFiles) {
                    if (df.equals(selectedFile)) {
                        currentProject.getExperimentDesign().detachDataFile(df);
                        currentProject.getInputFileMap().remove(df.getFileId());
                        currentProject.removeFileFromMethod(df);
                        df.close();
                        // The stored copy is named by the file id, not by its original file name.
                        File rdf = new File(currentProject.getProjectInformation().getProjectPath() + File.separator + "RawData" + File.separator + df.getFileId());
                        rdf.delete();
                    }
                }
            }
            // each removal shifts the following rows up by one
            for (int i = 0; i < selectedRows.length; i++) {
                // For example, with rows {2, 5} selected, row 2 is removed first and the second
                // file, now at index 4, is removed next as 5 - 1.
                tmodel.removeRow(selectedRows[i] - i);
            }
            ClusterFinderCore.getDesktop().getMainPanel().refreshExperimentDesign();
            ClusterFinderCore.getDesktop().getMainPanel().reloadResults();
            
        }
    }

    public JTabbedPane getRawDataTabbedPane() {
        return rawDataTabbedPane;
    }

    /**
     * Handles only finished tasks whose class is exactly MassSpecLibraryLoadFromDatabaseTask, not
     * a subclass. The loaded library takes the polarity of the method it was loaded for and is
     * attached to that method in the project.
     */
    @Override
    public void statusChanged(TaskEvent e) {
        if(e.getStatus() == TaskStatus.FINISHED && e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class))
        {
            MassSpecLibraryLoadFromDatabaseTask task = (MassSpecLibraryLoadFromDatabaseTask)e.getSource();
            CompoundLibrary newLibrary = task.getActiveLibrary();
            newLibrary.setPolarity(task.getLibraryMethod().getMethodPolarity());
            currentProject.setCompoundLibraryForMethod(newLibrary, task.getLibraryMethod());
        }
    }
    
}
