package com.solleren.clusterfinder.modules;

import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

/**
 * A module that turns its (cloned) parameters into tasks. runModule adds the tasks to the given
 * collection; the caller submits them to the task controller.
 */
public interface ClusterFinderProcessingModule extends ClusterFinderModule {

    /**
     * Implementations only add tasks here; nothing runs until the caller submits the collection to
     * the task controller.
     */
    public ExitCode runModule(ParameterSet parameters, Collection<Task> tasks);

    public ClusterFinderModuleCategory getModuleCategory();
}
