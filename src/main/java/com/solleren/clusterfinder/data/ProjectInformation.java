package com.solleren.clusterfinder.data;

import java.io.File;

/**
 * Name, description and location of a project. The project path is the project directory,
 * the project file the saved project inside it.
 */
public interface ProjectInformation {

    public String getProjectName();

    public void setProjectName(String projectName);

    public String getProjectDescription();

    public void setProjectDescription(String projectDescription);

    public File getProjectFile();

    public void setProjectFile(File projectFile);

    public String getProjectPath();

    /**
     * There are File and String overloads while the getter returns a String; a literal null
     * argument needs a cast.
     */
    public void setProjectPath(File projectPath);

    public void setProjectPath(String projectPath);

    /**
     * False until the project has been set up or loaded.
     */
    public boolean isInitialized();

    public void setInitialized(boolean initialized);
}
