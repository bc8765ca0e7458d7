/*
 * Writes the current or a given project to its project file as a zip holding one JSON entry, then
 * writes a preferences file for each acquisition method. The constructors resolve the project, its
 * file and the save-results setting. run() checks for the RawData folder, builds a storable copy
 * of the project, serialises it with the project JSON mapper and streams it into a compressed zip,
 * updating finishedPart as it goes. Errors while serialising or writing are shown on the desktop,
 * while other throwables end the task in ERROR with a message.
 */
package com.solleren.clusterfinder.modules.projectmethods.projectsave;

import com.solleren.clusterfinder.data.AcquisitionMethod;
import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.project.ClusterFinderStorableProject;
import com.solleren.clusterfinder.project.impl.ClusterFinderProjectImpl;
import com.solleren.clusterfinder.project.storable.ClusterFinderStorableProjectImpl;
import com.solleren.clusterfinder.taskcontrol.AbstractTask;
import com.solleren.clusterfinder.taskcontrol.TaskStatus;
import com.solleren.clusterfinder.utils.ExceptionUtils;
import com.solleren.clusterfinder.utils.jackson.ProjectJsonMapper;

import de.schlichtherle.util.zip.ZipEntry;
import de.schlichtherle.util.zip.ZipOutputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

/**
 * Task for saving project.
 * 
 */
public class ProjectSaveTask extends AbstractTask {

    private Logger logger = Logger.getLogger(this.getClass().getName());
    private ClusterFinderProjectImpl projectToSave;
    private ClusterFinderStorableProject storableProject;
    /**
     * Progress as a fraction from 0 to 1, set to 0.1, 0.5 and 1 at fixed points in run() and
     * returned as is.
     */
    private double finishedPart = 0;
    private File projectFile, projectXmlFile;
    private static final boolean DEBUG = false;
    private boolean saveResults;

    /**
     * @param parameters
     */
    public ProjectSaveTask(ParameterSet parameters) {

        // initialization
        projectToSave = (ClusterFinderProjectImpl) ClusterFinderCore.getCurrentProject();

        File projectFolder = new File(projectToSave.getProjectInformation().getProjectPath());
        projectFile = projectToSave.getProjectFile();

        // The XML path sits inside the project folder and is named after it, e.g. a project path
        // /data/Proj gives /data/Proj/Proj.xml.
        projectXmlFile = new File(projectFolder.getAbsolutePath() + File.separator
                + projectFolder.getName() + ".xml");

        // Read once here, so a change to the setting after construction does not affect this save.
        saveResults = ClusterFinderCore.getConfiguration().saveResults();
    }

    public ProjectSaveTask(ClusterFinderProjectImpl project) {

        // initialization
        projectToSave = project;

        File projectFolder = new File(projectToSave.getProjectInformation().getProjectPath());
        projectFile = projectToSave.getProjectFile();

        projectXmlFile = new File(projectFolder.getAbsolutePath() + File.separator
                + projectFolder.getName() + ".xml");

        saveResults = ClusterFinderCore.getConfiguration().saveResults();
    }

    public String getTaskDescription() {
        return "Saving project \"" + projectToSave.getProjectInformation().getProjectName() + "\"";
    }

    public double getFinishedPercentage() {
        return finishedPart;
    }

    /**
     * Saves the project and the method configuration files.
     */
    @Override
    public void run() {

        // The RawData subfolder serves as the check that the project directory is in place;
        // without it the task logs and ends FINISHED without writing anything.
        File dataDirectory = new File(projectToSave.getProjectInformation().getProjectPath() + File.separator + "RawData");

        if (!dataDirectory.exists()) {
            logger.info("Failed saving the project to " + projectFile + ", project directory does not exist");
            setStatus(TaskStatus.FINISHED);
            return;
        }

        try {
            logger.info("Saving project to " + projectFile);
            setStatus(TaskStatus.PROCESSING);

            finishedPart = 0.1;

            // Create storable projectToSave parameters.
            storableProject = new ClusterFinderStorableProjectImpl(projectToSave, saveResults);

            // serialize
            try {
            	
            	String jsonString = ProjectJsonMapper.get().writeValueAsString(storableProject);
            	byte[] contentInBytes = jsonString.getBytes();
            	
            	finishedPart = 0.5;
            	
            	// write to zip file
    			FileOutputStream fout = new FileOutputStream(projectFile);
    			BufferedOutputStream bout = new BufferedOutputStream(fout);
    			ZipOutputStream zout = new ZipOutputStream(bout);
    			
    			// Level 9 is the strongest deflate compression; the archive holds one entry named
    			// after the project, containing the JSON bytes.
    			zout.setLevel(9);
    			ZipEntry cfdata = new ZipEntry(storableProject.getProjectInformation().getProjectName());
    			zout.putNextEntry(cfdata);
    			zout.write(contentInBytes);
    			zout.closeEntry();
    			zout.close();
    			bout.close();
    			fout.close();
            	
    			finishedPart = 1;

            } catch (Exception ex) {
                // Errors from serialising or writing are only displayed here, so the run still
                // goes on to save the configuration and ends FINISHED.
                ClusterFinderCore.getDesktop().displayException(ex);
            }

            saveConfiguration();

            logger.info("Finished saving the project to " + projectFile);

            setStatus(TaskStatus.FINISHED);

        } catch (Throwable e) {
            setStatus(TaskStatus.ERROR);

            // The message depends on whether the project file exists and is writable, to tell a
            // failed write apart from a missing or read-only file.
            if (projectFile.canWrite() && projectFile.exists()) {
                errorMessage = "Failed saving the project. Error while saving to " + projectFile + ": " + ExceptionUtils.exceptionToString(e);
            } else {
                errorMessage = "Project file missing or not writtable: " + ExceptionUtils.exceptionToString(e);
            }
        }
    }

    private void saveConfiguration() throws IOException {
        // For each acquisition method, its preferences are loaded first and the core configuration
        // is then saved to Preferences/<method preferences file> under the project path; the load
        // and the save run as a pair for each method in turn.
        for (AcquisitionMethod am : projectToSave.getAcquisitionMethods()) {
            ClusterFinderCore.getProjectManager().loadMethodPreferences(am);
            File configFile = new File(projectToSave.getProjectInformation().getProjectPath() + File.separator + "Preferences" + File.separator + am.getMethodPreferencesFile());
            ClusterFinderCore.getConfiguration().saveConfiguration(configFile);
        }
        logger.info("Saving configuration file(s)");
    }

    public Object[] getCreatedObjects() {
        return null;
    }
}
