/*
 * Exposes project saving as a processing module in the project I/O category: runModule builds a
 * ProjectSaveTask from the given parameters and subscribes the main window's data examiner and
 * plex designer panels to its status events. It then adds the task to the caller's task collection
 * instead of running it. The parameter set class it declares is ProjectSaveParameters, which holds
 * no parameters.
 */
package com.solleren.clusterfinder.modules.projectmethods.projectsave;

import com.solleren.clusterfinder.main.ClusterFinderCore;
import com.solleren.clusterfinder.modules.ClusterFinderModuleCategory;
import com.solleren.clusterfinder.modules.ClusterFinderProcessingModule;
import com.solleren.clusterfinder.parameters.ParameterSet;
import com.solleren.clusterfinder.taskcontrol.Task;
import com.solleren.clusterfinder.utils.ExitCode;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * This module saves the current project onto
 * the existing project file.
 */
public class ProjectSaveModule implements ClusterFinderProcessingModule {

	private static final String MODULE_NAME = "Save project";
	/**
	 * Built once when the class is initialised, so it carries the run mode in effect at that
	 * moment.
	 */
	private static final String MODULE_DESCRIPTION = "This module saves the current "+ ClusterFinderCore.getRunMode()+" project.";
	
	public @Nonnull
	String getName() {
		return MODULE_NAME;
	}

	public @Nonnull
	String getDescription() {
		return MODULE_DESCRIPTION;
	}

	@Override
	public @Nonnull
	ExitCode runModule(@Nonnull ParameterSet parameters,
			@Nonnull Collection<Task> tasks) {

		ProjectSaveTask newTask = new ProjectSaveTask(parameters);
		// add listener to report errors that occur during the project save
		newTask.addTaskListener(ClusterFinderCore.getMainWindow()
				.getMainPanel().getDataExaminerPanel());
		// A second listener, so the plex designer panel also receives the task's status changes.
		newTask.addTaskListener(ClusterFinderCore.getMainWindow().getMainPanel().getPlexDesignerPanel());

		tasks.add(newTask);

		return ExitCode.OK;
	}

	public @Nonnull
	ClusterFinderModuleCategory getModuleCategory() {
		return ClusterFinderModuleCategory.PROJECTIO;
	}

	public @Nonnull
	Class<? extends ParameterSet> getParameterSetClass() {
		return ProjectSaveParameters.class;
	}

}
