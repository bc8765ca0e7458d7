/*
 * Keeps one current project and connects it to storage and the desktop GUI. A new project is built
 * by copying a project definition, creating its folder layout and an empty project file, queuing a
 * save and then activating the project. Saving and loading pass a parameter set to the matching
 * processing module and give the tasks it appends to the task controller. Activation returns early
 * unless the desktop is a MainWindow; otherwise it picks an active acquisition method, loads that
 * method's preferences file and refreshes the panels. initModule must run before getInstance
 * returns anything but null.
 */
package com.solleren.clusterfinder.project.impl;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.desktop.main.MainWindow;
import com.solleren.clusterfinder.desktop.preferences.ClusterFinderPreferences;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.modules.projectmethods.projectload.ProjectLoadModule;
import com.solleren.clusterfinder.modules.projectmethods.projectload.ProjectLoadParameters;
import com.solleren.clusterfinder.modules.projectmethods.projectsave.ProjectSaveModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderProject;
import com.solleren.clusterfinder.project.ProjectManager;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ErrorDialog;
import com.solleren.clusterfinder.utils.MessageBox;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ProjectManagerImpl implements ProjectManager {

    /**
     * Set only by initModule, so getInstance returns null before the first initModule call, and a
     * later call replaces it.
     */
    private static ProjectManagerImpl myInstance;

    /**
     * Subfolder names created under the project path; LIBRARY_DIRECTORY and PREFERENCES_DIRECTORY
     * are also used later to build the library folder and method-preference file paths.
     */
    public static final String LIBRARY_DIRECTORY = "Libraries";
    public static final String PREFERENCES_DIRECTORY = "Preferences";
    public static final String RAW_DATA_DIRECTORY = "RawData";
    public static final String RESULTS_DIRECTORY = "Results";

    /**
     * Shared state that every save, load and activation method reads; createNewProject and both
     * setters replace it, and nothing else here refreshes the GUI when it changes.
     */
    ClusterFinderProject currentProject;

    /**
     * Starts with an empty project so getCurrentProject is non-null before any project is created
     * or loaded.
     */
    public void initModule() {
        currentProject = new ClusterFinderProjectImpl();

        myInstance = this;
    }

    public ClusterFinderProject getCurrentProject() {
        return this.currentProject;
    }

    public void setCurrentProject(ClusterFinderProject project) {
        this.currentProject = project;
    }

    /**
     * Behaves the same as setCurrentProject; neither one activates the project, so callers must
     * call activateCurrentProject to update the GUI.
     */
    public void setFirstProject(ClusterFinderProject project) {
        this.currentProject = project;
    }

    public static ProjectManagerImpl getInstance() {
        return myInstance;
    }


    /**
     * Hands the configuration's save-module parameters, copied through cloneParameter, to the
     * module, then queues whatever tasks it appended to the list.
     */
    public void saveStorableProject() {

        ClusterFinderProcessingModule saveProjectModule =
                ClusterFinderCore.getModuleInstance(ProjectSaveModule.class);

        ParameterSet moduleParameters =
                ClusterFinderCore.getConfiguration().getModuleParameters(
                        saveProjectModule.getClass());

        ArrayList<Task> tasks = new ArrayList<Task>();

        saveProjectModule.runModule(moduleParameters.cloneParameter(), tasks);

        ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));

    }

    public void loadStorableProjectFromFile(File storableProjectFile) {

        ClusterFinderProcessingModule loadProjectModule =
                ClusterFinderCore.getModuleInstance(ProjectLoadModule.class);

        ParameterSet moduleParameters =
                ClusterFinderCore.getConfiguration().getModuleParameters(
                        loadProjectModule.getClass());

        // The file is written into the configuration's stored parameter set before cloning, so it
        // stays as that parameter's value after this call.
        moduleParameters.getParameter(ProjectLoadParameters.projectFile).setValue(storableProjectFile);

        ArrayList<Task> tasks = new ArrayList<Task>();

        loadProjectModule.runModule(moduleParameters.cloneParameter(), tasks);

        ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));

    }

    /**
     * Same flow as the one-argument overload, except the loadResults flag is set first on the
     * object returned by getModuleInstance; the one-argument overload never resets this flag.
     */
    public void loadStorableProjectFromFile(File storableProjectFile, boolean loadResults) {

        ClusterFinderProcessingModule loadProjectModule =
                ClusterFinderCore.getModuleInstance(ProjectLoadModule.class);

        ((ProjectLoadModule)loadProjectModule).setLoadResults(loadResults);

        ParameterSet moduleParameters =
                ClusterFinderCore.getConfiguration().getModuleParameters(
                        loadProjectModule.getClass());

        moduleParameters.getParameter(ProjectLoadParameters.projectFile).setValue(storableProjectFile);

        ArrayList<Task> tasks = new ArrayList<Task>();

        loadProjectModule.runModule(moduleParameters.cloneParameter(), tasks);

        ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));

    }

    public void closeProject() {

    }

    public void createNewProject(ClusterFinderProject projectDefinition) {

        // The previous project is replaced without calling closeProject.
        currentProject = new ClusterFinderProjectImpl();

        // this sets project name and path
        currentProject.setProjectInformation(projectDefinition.getProjectInformation());

        // Needs the project path copied just above; this step also moves the working directory to
        // the new project folder.
        createProjectDirectoryStructure(currentProject.getProjectInformation());

        currentProject.setUser(projectDefinition.getUser());

        currentProject.setProjectType(projectDefinition.getProjectType());
        currentProject.setLibraryProjectClass(projectDefinition.getLibraryProjectClass());

        for (AcquisitionMethod am : projectDefinition.getAcquisitionMethods())
            currentProject.addAcquisitionMethod(am);

        currentProject.setExperimentDesign(projectDefinition.getExperimentDesign());

        // Marked as initialized before saveStorableProject so that the save step receives an
        // initialized project.
        currentProject.getProjectInformation().setInitialized(true);

        // A zero or negative id counts as no standard library, and the new project keeps its
        // default.
        if (projectDefinition.getStandardLibraryId() > 0)
            currentProject.setStandardLibraryId(projectDefinition.getStandardLibraryId());

        // Saving is queued before activation, so the GUI refresh does not wait for the save tasks.
        saveStorableProject();

        activateCurrentProject();


    }

    private void createProjectDirectoryStructure(ProjectInformation projectInfo) {

        File projectFolder = new File(projectInfo.getProjectPath());

        boolean success = true;

        // mkdirs also returns false when the folder already exists, so reusing a folder prints
        // this message too; every failure here is only printed, and the remaining steps still run.
        success = projectFolder.mkdirs();

        if (!success) {
            System.out.println("Failed creating project directory");
        }

        // create sub-structure of project directory
        success = new File(projectFolder + File.separator + RAW_DATA_DIRECTORY).mkdirs();
        if (!success) {
            System.out.println("Failed creating RawData directory");
        }

        success = new File(projectFolder + File.separator + LIBRARY_DIRECTORY).mkdirs();
        if (!success) {
            System.out.println("Failed creating Libraries directory");

        }

        success = new File(projectFolder + File.separator + PREFERENCES_DIRECTORY).mkdirs();
        if (!success) {
            System.out.println("Failed creating Preferences directory");

        }

        success = new File(projectFolder + File.separator + RESULTS_DIRECTORY).mkdirs();
        if (!success) {
            System.out.println("Failed creating Results directory");

        }

        String p = projectFolder.getAbsolutePath();
        // Example: for a project folder named Study1, the file is Study1 plus a dot plus the
        // core's default extension, placed inside that folder.
        String name = projectFolder.getName() + "." + ClusterFinderCore.getDefaultExtension();

        try {

            // createNewFile returns false if the file already exists, so an existing project file
            // is not overwritten.
            success = new File(p + File.separator + name).createNewFile();

            if (!success)
                System.out.println("Failed creating project file");
        }
        catch (Exception e) {
            System.out.println("File creation failed.");
        }

        // set the working directory appropriately for desktop frame
        ClusterFinderCore.setWorkingDirectory(projectFolder);

    }

    /**
     * In batch mode the desktop is not a MainWindow, and this early return keeps
     * activateLibraryProject from attempting its MainWindow cast.
     */
    public void activateCurrentProject() {

        // for batch mode we don't load the library project information
        if (!(ClusterFinderCore.getDesktop() instanceof MainWindow))
            return;

        ClusterFinderCore.getDesktop().resetGui(true);

        ClusterFinderCore.setWorkingDirectory(
        		new File(currentProject.getProjectInformation().getProjectPath()));

        // When no method is active, the first one in the collection's iteration order is picked;
        // with no methods the active method stays null, and loadMethodPreferences then skips the
        // preferences file.
        if (currentProject.getActiveAcquisitionMethod() == null &&
                !currentProject.getAcquisitionMethods().isEmpty()) {
            currentProject.setActiveAcquisitionMethod(currentProject.
                    getAcquisitionMethods().iterator().next());
        }

        activateLibraryProject();

        ClusterFinderCore.getMainWindow().updateTitle();

    }

    /**
     * Private and reached only from activateCurrentProject after the MainWindow check, which is
     * why the cast below is reached only with a MainWindow desktop.
     */
    private void activateLibraryProject() {

        MainWindow mainWindow = (MainWindow)ClusterFinderCore.getDesktop();

        mainWindow.updateTitle();

        mainWindow.getMainPanel().getPlexDesignerPanel().activateNewProject();

        mainWindow.getMainPanel().getDataExaminerPanel().reloadMethodSelector();

        mainWindow.getMainPanel().getDataExaminerPanel().
                setMethodSelectorValue(currentProject.getActiveAcquisitionMethod());

        mainWindow.getMainPanel().getDataExaminerPanel().
                setLibProjectTreeModel(currentProject.getTreeModel());

        // activate the current method
        activateMethodForLibraryAnalysis(currentProject.getActiveAcquisitionMethod());

        // Example: a project path /p/Study1 gives the library folder /p/Study1/Libraries.
        String libDir = currentProject.getProjectInformation().getProjectPath() + File.separator +
                ProjectManagerImpl.LIBRARY_DIRECTORY;

        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().setLibraryFolder(libDir);

    }

    /**
     * Email and home directory are read before loadConfiguration replaces the preferences, then
     * written back, so a method preferences file cannot change them. A null method or a null
     * preferences file name only copies the email into the user.
     */
    public void loadMethodPreferences(AcquisitionMethod methodToActivate) {

        ClusterFinderPreferences mainPreferences = ClusterFinderCore.getConfiguration().getPreferences();

        String eMail = mainPreferences.getParameter(ClusterFinderPreferences.userEmail).getValue();

        // keep the current home directory to restore it after loading the method preferences
        File homeDir = mainPreferences.getParameter(ClusterFinderPreferences.homeDirectory).getValue();

        // The email is copied into the project user even when no method preferences are loaded.
        currentProject.getUser().setUserEmail(eMail);

        // finally try to load the preferences file
        if (methodToActivate != null && methodToActivate.getMethodPreferencesFile() != null) {

            // The method's preferences file name is resolved inside the project's Preferences
            // subfolder.
            File methodPreferences = new File(currentProject.getProjectInformation().getProjectPath() + File.separator +
                    PREFERENCES_DIRECTORY + File.separator + methodToActivate.getMethodPreferencesFile());

            if (methodPreferences.exists()) {

                try {

                    ClusterFinderCore.getConfiguration().loadConfiguration(methodPreferences);

                    ClusterFinderPreferences prefs = ClusterFinderCore.getConfiguration().getPreferences();

                    prefs.getParameter(ClusterFinderPreferences.homeDirectory).
                                                setValue(homeDir);

                    prefs.getParameter(ClusterFinderPreferences.userEmail).setValue(eMail);

                    // Runs only after the home directory and email have been restored, so the
                    // refresh sees the restored values.
                    ClusterFinderCore.refreshPreferences();

                } catch (IOException e) {
                    new ErrorDialog("Failed to load method configuration for " + methodToActivate.getMethodName(), e);
                }
            }
            else {
                // A missing file shows an error message but leaves the current configuration
                // unchanged.
                MessageBox.showErrorMsg(methodPreferences.getAbsolutePath() + " not found!");
            }
        }
    }


    /**
     * Order matters: the GUI and project tree are cleared, the active method is set, and its
     * preferences are loaded before any panel is refreshed for that method.
     */
    public void activateMethodForLibraryAnalysis(AcquisitionMethod methodToActivate) {

        // make sure there is no stuff left over from previous analyses
        ClusterFinderCore.getDesktop().resetGui(false);

        // Clears tree content from any earlier method before the new method's raw data is added.
        currentProject.cleanProjectTree();

        currentProject.setActiveAcquisitionMethod(methodToActivate);

        // If no method is active, the preferences loader skips loading method preferences.
        loadMethodPreferences(currentProject.getActiveAcquisitionMethod());

        // load the raw data files for the active method
        this.currentProject.updateRawDataExplorerForMethod(currentProject.getActiveAcquisitionMethod());

        // refresh the method data in the design tab
        ClusterFinderCore.getMainWindow().getMainPanel().getPlexDesignerPanel().refreshMethodData();

        // group tree by type
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().
                groupTreeByType();

        // keep track and set current active method tab in design tab
        ClusterFinderCore.getDesktop().getMainPanel().getPlexDesignerPanel().
                        setActiveMethodTab(currentProject.getActiveAcquisitionMethod());

        // populate the xic extractor tab
        ClusterFinderCore.getDesktop().getMainPanel().getDataExaminerPanel().
                populateXicExtractor(currentProject.getAcquisitionMethods());

        // populate also the XIC extractor
        ClusterFinderCore.getDesktop().getMainPanel().getRawDataOverviewPanel().
                populateXicExtractor(currentProject.getAcquisitionMethods());

        // Runs after both XIC extractors are populated with the project's acquisition methods.
        ClusterFinderCore.getDesktop().getMainPanel().getRawDataOverviewPanel().
                refreshFilesFromProject();

        // Reached through a static field of MainWindow, not through the desktop instance.
        MainWindow.libraryDatabaseEditor.showActiveLibrary();

        // update title
        ((MainWindow)ClusterFinderCore.getDesktop()).updateTitle();

        // populate the xic extractor tab again
        ClusterFinderCore.getDesktop().
                getMainPanel().getDataExaminerPanel().populateXicExtractor(
                currentProject.getAcquisitionMethods());
    }

    /**
    Activates all data of the current project for library analysis
     **/
    public void activateAllDataForLibraryAnalysis() {

        // make sure there is no stuff left over from previous analyses
        ClusterFinderCore.getDesktop().resetGui(false);

        // Same clearing as in activateMethodForLibraryAnalysis, but activateAllData then activates
        // the whole project instead of a single method, and no method preferences are loaded.
        currentProject.cleanProjectTree();

        currentProject.activateAllData();

        // populate the xic extractor tab
        ClusterFinderCore.getDesktop().
                getMainPanel().getDataExaminerPanel().populateXicExtractor(
                currentProject.getAcquisitionMethods());


    }

}
