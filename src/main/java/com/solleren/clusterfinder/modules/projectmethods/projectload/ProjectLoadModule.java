package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.io.File;
import java.util.Collection;

/**
 * This module opens a stored project from its project file.
 */
public class ProjectLoadModule implements ClusterFinderProcessingModule {

    private static final String MODULE_NAME = "Open project";
    /**
     * Built once when the class loads, so the description names the run mode in effect at that
     * moment and never changes afterwards.
     */
    private static final String MODULE_DESCRIPTION = "This module opens a stored " + ClusterFinderCore.getRunMode() + " project.";

    /**
     * Set by setLoadResults for the next load only; null means the default (results restored).
     */
    private Boolean loadResults;

    public String getName() {
        return MODULE_NAME;
    }

    public String getDescription() {
        return MODULE_DESCRIPTION;
    }

    /**
     * @param loadResults whether the stored analysis results are restored as well
     */
    public void setLoadResults(boolean loadResults) {
        this.loadResults = loadResults;
    }

    @Override
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks) {
        // Without a prior setLoadResults call, the task reads all its settings from the
        // parameters.
        if (loadResults == null) {
            tasks.add(new ProjectLoadTask(parameters));
        } else {
            File projectFile = parameters.getParameter(ProjectLoadParameters.projectFile).getValue();
            // ProjectLoadTask's flag is true when the analysis restore is to be skipped
            tasks.add(new ProjectLoadTask(projectFile, !loadResults));
            // Reset so the choice covers only this load; the next run without setLoadResults gets
            // the default again.
            loadResults = null;
        }
        return ExitCode.OK;
    }

    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.PROJECTIO;
    }

    public Class<? extends ParameterSet> getParameterSetClass() {
        return ProjectLoadParameters.class;
    }

}
