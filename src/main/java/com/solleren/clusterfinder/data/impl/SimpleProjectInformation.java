package com.solleren.clusterfinder.data.impl;

import com.solleren.clusterfinder.data.ProjectInformation;

import java.io.File;
import java.io.Serializable;

/**
 * Plain holder of the project information; saved with the project.
 */
public class SimpleProjectInformation implements ProjectInformation, Serializable {

    private String projectName, projectDescription, projectPath;
    private File projectFile;
    private boolean initialized = false;

    @Override
    public String getProjectName() {
        return projectName;
    }

    @Override
    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    @Override
    public String getProjectDescription() {
        return projectDescription;
    }

    @Override
    public void setProjectDescription(String projectDescription) {
        this.projectDescription = projectDescription;
    }

    @Override
    public File getProjectFile() {
        return projectFile;
    }

    @Override
    public void setProjectFile(File projectFile) {
        this.projectFile = projectFile;
    }

    @Override
    public String getProjectPath() {
        return projectPath;
    }

    @Override
    public void setProjectPath(File projectPath) {
        this.projectPath = projectPath.getAbsolutePath();
    }

    @Override
    public void setProjectPath(String projectPath) {
        this.projectPath = projectPath;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
}
