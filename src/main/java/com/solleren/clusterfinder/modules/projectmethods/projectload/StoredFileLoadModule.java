package com.solleren.clusterfinder.modules.projectmethods.projectload;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

/**
 * Re-reads the raw data files of a project being opened. Unlike other modules it is handed the
 * read tasks ready made (by ProjectLoadTask) and submits them to the task controller itself.
 */
public class StoredFileLoadModule implements ClusterFinderProcessingModule {

    /**
     * Shares ProjectLoadParameters, here holding one raw data file, but runModule ignores the
     * parameters.
     */
    @Override
    public String getName() {
        return "Stored raw data loading";
    }

    @Override
    public String getDescription() {
        return "Reads the raw data files stored with a project";
    }

    @Override
    public Class<? extends ParameterSet> getParameterSetClass() {
        return ProjectLoadParameters.class;
    }

    @Override
    public ClusterFinderModuleCategory getModuleCategory() {
        return ClusterFinderModuleCategory.PROJECTIO;
    }

    @Override
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks) {
        // Submits whatever read tasks the caller already put into the collection. An empty
        // collection sends nothing to the task controller.
        if (!tasks.isEmpty())
            ClusterFinderCore.getTaskController().addTasks(tasks.toArray(new Task[0]));
        return ExitCode.OK;
    }

}
