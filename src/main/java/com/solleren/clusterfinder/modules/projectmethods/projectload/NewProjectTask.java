package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.data.CompoundLibrary;
import com.solleren.clusterfinder.data.DatabaseLibrary;
import com.solleren.clusterfinder.data.ProjectInformation;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.msdblib.MassSpecLibraryLoadFromDatabaseTask;
import com.solleren.clusterfinder.modules.projectmethods.projectsave.ProjectSaveTask;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskEvent;
import com.solleren.clusterfinder.taskcontrol.TaskListener;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.DatabaseUtils;
import com.solleren.clusterfinder.utils.ErrorDialog;

import java.io.File;
import java.util.Map;

/**
 * Task to create a new project by initially writing the project directory structure.
 */
public class NewProjectTask extends AbstractTask implements TaskListener {
    
  /**
   * Input definition supplied by the caller; its values are copied onto currentProject by
   * createNewProject.
   */
  private ClusterFinderProjectImpl projectDefinition;    
  private ClusterFinderProjectImpl currentProject;     
  private ClusterFinderStorableProjectImpl newStorableProject;
  
  /**
   * Progress counters: total is fixed at 100, and processed starts at 10 once the directories
   * exist and rises toward 100 as libraries load.
   */
  private int total, processed;
  private String taskDescription;

  /**
   * Number of libraries queued for loading; statusChanged compares loadedLibs against it to decide
   * when the task is finished.
   */
  private int libraryCount;
  private int loadedLibs;  
  
  /**
   * Class constructor.
   * @param newProjectDef - Project information (e.g. location, user, polarity, etc) for new project.
   */
  public NewProjectTask(ClusterFinderProjectImpl newProjectDef) {
    this.projectDefinition = newProjectDef;
    this.taskDescription = "Creating new project";
    loadedLibs = 0;
  }

  @Override
  public void run() {
    try {      
      setStatus(TaskStatus.PROCESSING);
      total = 100;
      processed = 10;
      createNewProject();
      // The directory structure and project object must exist before any library load is queued,
      // because finished loads are stored on currentProject.
      libraryCount = projectDefinition.getDatabaseLibraryMap().size();
      if (libraryCount > 0) {
        for (Map.Entry<AcquisitionMethod,DatabaseLibrary> entry : projectDefinition.getDatabaseLibraryMap().entrySet()) {
          // A library missing from the database is created first, so the load task that follows
          // has a record to read.
          if(DatabaseUtils.getLibraryFromDatabaseById(entry.getValue().getLibraryId()) == null) {            
            DatabaseUtils.createLibrary(entry.getValue().getLibraryName(), entry.getValue().getLibraryDescription(), entry.getValue().getPolarity());
          }
          MassSpecLibraryLoadFromDatabaseTask loadTask = new MassSpecLibraryLoadFromDatabaseTask(entry.getValue());
          loadTask.setLibraryMethod(entry.getKey());
          // This task listens to every load it queues; it only reaches FINISHED in statusChanged,
          // once the last library has reported back.
          loadTask.addTaskListener(this);
          ClusterFinderCore.getTaskController().addTask(loadTask);          
        }        
      } else {
        // With no libraries the project is saved at once; the finished save ends this task.
        saveStorableProject();       
      }      
    } catch (Throwable e) {
      // A cancelled task ends silently, without an error dialog.
      if(isCanceled()) {
        return;
      }
      new ErrorDialog("Failed to create new project!", e);
      setStatus(TaskStatus.ERROR);
    }
  }
   
  /**
   * Method creates a project file and project directory structure at the desired location.
   */
  public void createNewProject() {
    // create a new clusterFinder object structure
    currentProject = new ClusterFinderProjectImpl();         
    currentProject.setProjectInformation(projectDefinition.getProjectInformation());    
    // create the desired project directory structure
    createProjectDirectoryStructure(currentProject.getProjectInformation());
    currentProject.setUser(projectDefinition.getUser());
    currentProject.setProjectType(projectDefinition.getProjectType());
    currentProject.setLibraryProjectClass(projectDefinition.getLibraryProjectClass());
    for(AcquisitionMethod am : projectDefinition.getAcquisitionMethods()) {
      currentProject.addAcquisitionMethod(am);
    }
    currentProject.setExperimentDesign(projectDefinition.getExperimentDesign());
    // The project is marked initialized only after its directories are created and its definition
    // has been copied over.
    currentProject.getProjectInformation().setInitialized(true);
    // A standard library id of zero or below is taken to mean none, so the default on the new
    // project is kept.
    if(projectDefinition.getStandardLibraryId() > 0) {
      currentProject.setStandardLibraryId(projectDefinition.getStandardLibraryId());
    }
  }
    
  /**
   * Private method to create the directory structure of a project.
   * @param projectInfo reference to the project information.
   */
  private void createProjectDirectoryStructure(ProjectInformation projectInfo) {
    boolean success = true;
    // create the base folder first
    File projectFolder = new File(projectInfo.getProjectPath());
    // mkdirs returns false when the folder already exists, so these messages can also appear for
    // folders that are present.
    success = projectFolder.mkdirs();  
    if(!success) {
      System.out.println("Failed creating RawData directory");
    }
    // create the raw data storage folder
    success = new File(projectFolder  + File.separator + "RawData").mkdirs();
    if(!success) {
      System.out.println("Failed creating RawData directory");
    }
    // create the libraries directory
    success = new File(projectFolder  + File.separator + "Libraries").mkdirs();
    if(!success) {
      System.out.println("Failed creating Libraries directory");
    }
    // create the preferences folder
    success = new File(projectFolder  + File.separator + "Preferences").mkdirs();
    if(!success) {
      System.out.println("Failed creating Preferences directory");
    }
    // create the results folder
    success = new File(projectFolder  + File.separator + "Results").mkdirs();
    if(!success) {
      System.out.println("Failed creating Results directory");
    }
    // create the project file
    String projectPath = projectFolder.getAbsolutePath();
    String name = projectFolder.getName() + "." + ClusterFinderCore.getDefaultExtension();
    try {
      // The project file is named after the project folder and placed inside it, with the default
      // extension.
      File projectFile = new File(projectPath + File.separator + name);
      // createNewFile returns false when the file already exists, and that case is also reported
      // as an error.
      success = projectFile.createNewFile();
      if(!success) {
        System.out.println("Failed creating project file");
        this.setStatus(TaskStatus.ERROR);
      }      
    } catch (Exception e) {      
      System.out.println("File creation failed.");
      this.setStatus(TaskStatus.ERROR);
    }    
  }

  /**
   * Method queues a task that saves the current project.
   */
  public void saveStorableProject() {
    // the save reads the method preferences of the current project
    ClusterFinderCore.getProjectManager().setCurrentProject(currentProject);
    ProjectSaveTask newTask = new ProjectSaveTask(currentProject);
    newTask.addTaskListener(this);
    ClusterFinderCore.getTaskController().addTask(newTask);
  }
  
  /**
   * Method gets the task description.
   * @return Returns the description of the task.
   */
  @Override
  public String getTaskDescription() {
    return this.taskDescription;
  }
  
  /**
   * Returns the completion percentage of this task.
   */
  @Override
  public double getFinishedPercentage() {
    // Guards against dividing by zero before run has set total.
    if (total == 0) {
        return 0;
    }
    return (double) processed / (double) total;
  }

  /**
   * Method checks the status of tasks called by this task and updates based on that.
   */
  @Override
  public void statusChanged(TaskEvent e) {
    if(e.getStatus() == TaskStatus.ERROR || e.getStatus() == TaskStatus.CANCELED) {
      this.setStatus(e.getStatus());
      return;
    }
    if(e.getStatus() == TaskStatus.FINISHED) {
      // Exact class match: a subclass of ProjectSaveTask does not count as a save.
      if (e.getSource().getClass().equals(ProjectSaveTask.class)) {
        // A save counts as completion only when no libraries were requested or all of them have
        // loaded.
        if(libraryCount == 0 || (libraryCount > 0 && loadedLibs == libraryCount)) {
          this.setStatus(TaskStatus.FINISHED);
        }
      }
      if(e.getSource().getClass().equals(MassSpecLibraryLoadFromDatabaseTask.class)) {
        MassSpecLibraryLoadFromDatabaseTask task = (MassSpecLibraryLoadFromDatabaseTask)e.getSource();
        CompoundLibrary newLibrary = task.getActiveLibrary();
        newLibrary.setPolarity(task.getLibraryMethod().getMethodPolarity());
        currentProject.setCompoundLibraryForMethod(newLibrary,task.getLibraryMethod());        
        loadedLibs++;
        // Integer division spreads 90 points across the libraries; for example, 7 libraries give
        // 12 each, so 6 loaded makes 82. The last one jumps straight to 100.
        processed = 10 + ((90 / libraryCount) * loadedLibs);        
        if(loadedLibs == libraryCount) {
          processed = 100;
          saveStorableProject();
        }        
      }
    }
  }
  
  /**
   * Method returns a reference to the project object
   *
   * @return Returns reference to loaded project object
   */
  public ClusterFinderProjectImpl getCurrentProject() {
    return currentProject;
  }  
}
