package com.solleren.clusterfinder.project;

import com.solleren.clusterfinder.data.AcquisitionMethod;

import java.io.File;

/**
 * Owns the single current project and moves it between open, saved and closed states.
 */
public interface ProjectManager {

    /**
     * Get the current active project
     * 
     * @return
     */
    public ClusterFinderProject getCurrentProject();

    /**
     * Set the current active project
     * 
     * @param project
     */
    public void setCurrentProject(ClusterFinderProject project);

    /**
     * Set the first project to be opened
     * 
     * @param project
     */
    public void setFirstProject(ClusterFinderProject project);

    /**
     * Close the open project
     */
    public void closeProject();

    /**
     * Save the project as a storable project file
     */
    public void saveStorableProject();

    /**
     * Open a storable project file
     * 
     * @param selectedFile
     */
    public void loadStorableProjectFromFile(File selectedFile);

    /**
     * Create a new project
     * 
     * @param project
     */
    public void createNewProject(ClusterFinderProject project);

    /**
     * Load the parameters for a given method
     * 
     * @param activeAcqMethod
     */
    public void loadMethodPreferences(AcquisitionMethod activeAcqMethod);

    /**
     * Initialize library analysis for a given acquisition method
     * 
     * @param methodForLibraryAnalysis
     */
    public void activateMethodForLibraryAnalysis(AcquisitionMethod methodForLibraryAnalysis);

    /**
     * Initialize library analysis for all data
     */
    public void activateAllDataForLibraryAnalysis();

    /**
     * Load project from selected storable file.
     * 
     * @param selectedFile
     * @param setAsActive true to activate data in this project
     */
    public void loadStorableProjectFromFile(File selectedFile, boolean setAsActive);

    /**
     * Activate the current project. All active data is replaced with data from the
     * current project.
     */
    public void activateCurrentProject();

}
